// Stand-in for the Bukkit server (see README): loads RegionManager, by its plugin.yml, beside the
// stand-in WorldGuard, then runs console lines and scheduled tasks on one main thread, 20 ticks a second,
// and chat events on a thread of their own, as Bukkit does.
package standin;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Host implements Server, PluginManager, BukkitScheduler, Runnable {
	public final JavaPlugin plugin;
	private final File plugins;
	private final Map<String, JavaPlugin> loaded = new LinkedHashMap<String, JavaPlugin>();
	private final Set<Plugin> enabled = new LinkedHashSet<Plugin>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<Listener, Plugin>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Map<String, Player> online = new HashMap<String, Player>();
	private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
	private final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
	private final List<World> worlds = Arrays.asList(world("world"), world("world_nether"), world("world_the_end"));
	private final Player console = new User("CONSOLE", true);
	private Thread main;
	private int lastTaskId;
	private long tick;

	public Host(File folder, boolean worldGuard) throws ReflectiveOperationException {
		plugins = new File(folder, "plugins");
		Logger root = Logger.getLogger("");
		for (Handler h : root.getHandlers()) {
			root.removeHandler(h);
		}
		root.addHandler(new Handler() {
			public void publish(LogRecord r) {
				print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		if (worldGuard) {
			load(new WorldGuardPlugin(), new PluginDescriptionFile("WorldGuard", "stand-in", WorldGuardPlugin.class.getName()));
		}
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		plugin = load((JavaPlugin) Class.forName(description.getMain()).newInstance(), description);
		for (Map.Entry<String, Map<String, Object>> c : description.getCommands().entrySet()) {
			PluginCommand command = new PluginCommand(plugin, (String) c.getValue().get("usage"));
			commands.put(c.getKey(), command);
			for (Object alias : (List<?>) c.getValue().get("aliases")) {
				commands.put((String) alias, command);
			}
		}
	}

	public static void main(String[] args) throws ReflectiveOperationException {
		final Host host = new Host(new File("server"), !Arrays.asList(args).contains("--no-worldguard"));
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = in.readLine()) != null;) {
					host.input(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			host.input("stop");
		});
		reader.setDaemon(true);
		reader.start();
		host.run();
		System.exit(0);
	}

	public void input(String line) {
		input.add(line.trim());
	}

	public void run() {
		main = Thread.currentThread();
		for (JavaPlugin p : loaded.values()) {
			enabled.add(p);
			p.onEnable();
		}
		long start = System.currentTimeMillis();
		try {
			for (String line; !"stop".equals(line = input.poll(10, TimeUnit.MILLISECONDS));) {
				try {
					if (line != null) {
						console(line);
					}
					while (tick < (System.currentTimeMillis() - start) / 50) {
						runTasks(++tick);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (Plugin p : new ArrayList<Plugin>(enabled)) {
			disablePlugin(p);
		}
	}

	private void console(String line) throws InterruptedException {
		String[] words = line.split(" ", 3);
		if (words[0].equals("join")) {
			join(words[1], words.length > 2 && words[2].equals("op"));
		} else if (words[0].equals("chat")) {
			chat(online.get(words[1]), words[2]);
		} else if (words[0].equals("quit")) {
			quit(online.get(words[1]));
		} else {
			command(console, line);
		}
	}

	private void join(String name, boolean op) {
		Player player = new User(name, op);
		online.put(name, player);
		print(name + " joined the game");
		// Only a PlayerLoginEvent fires here, while Bukkit follows it with a PlayerJoinEvent.
		call(new PlayerLoginEvent(player));
	}

	private void chat(Player player, String text) throws InterruptedException {
		// Commands skip the PlayerCommandPreprocessEvent that Bukkit fires before running them.
		if (text.startsWith("/")) {
			command(player, text.substring(1));
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
		Thread async = new Thread(() -> call(event), "chat");
		async.start();
		async.join();
		if (!event.isCancelled()) {
			print("<" + player.getName() + "> " + text);
		}
	}

	private void quit(Player player) {
		online.remove(player.getName());
		call(new PlayerQuitEvent(player));
		print(player.getName() + " left the game");
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		// A disabled plugin's command answers Unknown command here, where Bukkit's PluginCommand
		// throws a CommandException.
		if (command == null || !enabled.contains(command.getPlugin())) {
			sender.sendMessage("Unknown command.");
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private void call(Object event) {
		for (Map.Entry<Listener, Plugin> l : new ArrayList<Map.Entry<Listener, Plugin>>(listeners.entrySet())) {
			for (Method m : l.getKey().getClass().getMethods()) {
				// Handlers run in registration order, with no priority or ignoreCancelled as in
				// Bukkit.
				if (enabled.contains(l.getValue()) && m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
					try {
						m.invoke(l.getKey(), event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void runTasks(long now) {
		for (Task task : new ArrayList<Task>(tasks.values())) {
			if (task.due <= now && tasks.remove(task.id) != null && enabled.contains(task.plugin)) {
				task.runnable.run();
			}
		}
	}

	private JavaPlugin load(JavaPlugin p, PluginDescriptionFile description) {
		p.init(this, description, new File(plugins, description.getName()), new File(plugins, description.getName() + ".jar"));
		loaded.put(description.getName(), p);
		return p;
	}

	private static World world(String name) {
		return () -> name;
	}

	private static void print(String text) {
		System.out.println(text.replaceAll("\u00a7.", ""));
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public String getBukkitVersion() {
		// Answers this fixed value unless the bukkit.version property is set, where Bukkit reports
		// the version of its running build.
		return System.getProperty("bukkit.version", "1.7.10-R0.1-SNAPSHOT");
	}

	public File getUpdateFolderFile() {
		return new File(plugins, "update");
	}

	/**
	 * Always these three worlds, where Bukkit lists the worlds it has loaded.
	 */
	public List<World> getWorlds() {
		return worlds;
	}

	/**
	 * Matches the name with case, while Bukkit ignores case here.
	 */
	public Player getPlayerExact(String name) {
		return online.get(name);
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public Plugin getPlugin(String name) {
		return loaded.get(name);
	}

	public void disablePlugin(Plugin p) {
		if (enabled.remove(p)) {
			p.onDisable();
		}
	}

	public void registerEvents(Listener listener, Plugin p) {
		listeners.put(listener, p);
	}

	public BukkitTask runTask(Plugin p, Runnable runnable) {
		return runTaskLater(p, runnable, 0);
	}

	public BukkitTask runTaskLater(Plugin p, Runnable runnable, long delay) {
		Task task = new Task(p, runnable, tick + Math.max(delay, 1));
		tasks.put(task.id, task);
		return task;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	private class Task implements BukkitTask {
		final int id = ++lastTaskId;
		final Plugin plugin;
		final Runnable runnable;
		final long due;

		Task(Plugin plugin, Runnable runnable, long due) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
		}

		public int getTaskId() {
			return id;
		}
	}

	private class User implements Player {
		private final String name;
		private final boolean op;

		User(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		public String getName() {
			return name;
		}

		public boolean isOp() {
			return op;
		}

		/**
		 * Every permission follows op here, where Bukkit gives each permission its declared
		 * default, such as true for all.
		 */
		public boolean hasPermission(String permission) {
			return op;
		}

		public void sendMessage(String message) {
			print(this == console ? message : "[to " + name + "] " + message);
		}

		public void kickPlayer(String message) {
			if (Thread.currentThread() != main) {
				throw new IllegalStateException("Asynchronous player kick");
			}
			print(name + " was kicked: " + message);
			quit(this);
		}
	}
}
