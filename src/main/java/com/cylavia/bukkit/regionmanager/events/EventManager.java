/*
 * Tracks players' offline times for auto-dispossessing and reports plugin updates. When asking for
 * consent is on, a player without a personal file is prompted shortly after login and added to
 * waitingForChatEvent. Their next chat ending in the yes or no word either creates the file or
 * kicks them. A personal file holds the player name and "last logout", which is -1 until a quit
 * writes the current time in milliseconds. Two Updater instances share arguments except their
 * type: update may download, check only checks. consoleCheck logs to the server, while
 * versionCheck messages one player.
 */
package com.cylavia.bukkit.regionmanager.events;

import com.cylavia.bukkit.regionmanager.RegionManagerPlugin;
import com.cylavia.bukkit.regionmanager.configuration.ConfigProperties;
import com.cylavia.bukkit.regionmanager.configuration.MessageProperties;
import com.cylavia.bukkit.util.net.Updater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EventManager implements Listener {

	private RegionManagerPlugin plugin = null;
	/**
	 * Read once at construction, so later changes to this setting do not affect login
	 * notifications.
	 */
	private boolean notify = false;
	/**
	 * Synchronized because chat events arrive on an async thread while login and quit run on the
	 * main thread.
	 */
	private List<Player> waitingForChatEvent = Collections.synchronizedList(new ArrayList<Player>());
	private Updater update, check;
	
	public EventManager(RegionManagerPlugin plugin)
	{
		this.plugin = plugin;
		notify = plugin.getConfig().getBoolean("notify for new versions");
		this.update = new Updater(plugin, plugin.getFile(), 54103, Updater.UpdateType.CHECK_AND_DOWNLOAD, null, false);
		this.check = new Updater(plugin, plugin.getFile(), 54103, Updater.UpdateType.NO_DOWNLOAD, null, false);
	}
	
	@EventHandler
	public void onPlayerLogin(final PlayerLoginEvent event)
	{
		// Operators and holders of the notify permission get a version check on every login while
		// notify was on at startup.
		if (notify && (event.getPlayer().isOp() || event.getPlayer().hasPermission("regionmanager.admin.notify")))
		{
			versionCheck(event.getPlayer());
		}
		
		// Consent is asked only when both settings are on. With consent off, the file is written
		// on every login even when auto-dispossessing is disabled. With consent on but
		// dispossessing off, nothing happens.
		if (plugin.getConfig().getBoolean("auto-dispossessing.enabled")
				&& plugin.getConfig().getBoolean("auto-dispossessing.ask players for permission to save their last online time"))
		{
			String playername = event.getPlayer().getName();
			File f = ConfigProperties.getPlayerConfiguration(playername);
			
			// Players with the ignore permission, or who already have a file, are never asked.
			if (!event.getPlayer().hasPermission("regionmanager.admin.dispossess-ignore") && !f.exists())
			{
				// The 100-tick delay (5 seconds) lets the prompt arrive after the join; the player
				// is queued at once, so an earlier chat reply still counts.
				plugin.getServer().getScheduler().runTaskLater(
						plugin,
						new Runnable()
						{
							@Override
							public void run() 
							{
								event.getPlayer().sendMessage(MessageProperties.getNotifAskForPermission());
							}
						}, 100L);
			
				waitingForChatEvent.add(event.getPlayer());
			}
		}
		
		else if (!plugin.getConfig().getBoolean("auto-dispossessing.ask players for permission to save their last online time"))
		{
			String playername = event.getPlayer().getName();
			// The file is loaded, then "last logout" is set back to -1 on each login, marking the
			// player as online.
			long logOutTime = -1;
			File f = ConfigProperties.getPlayerConfiguration(playername);
			YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
			c.set("playername", playername);
			c.set("last logout", logOutTime);
			
			try {
				// A failed save is retried once; a second failure kicks the player, since no
				// offline time could be tracked.
				c.save(f);
			} catch (IOException e) {
				plugin.error("Exception while saving players/" + f.getName() + ":");
				e.printStackTrace();
				
				plugin.debug("trying to save once more...");
				
				try {
					c.save(f);
				} catch (IOException e2) {
					plugin.error("Exception while saving players/" + f.getName() + ":");
					e2.printStackTrace();
					
					plugin.debug("kicking " + playername + "...");
					event.getPlayer().kickPlayer("[RegionManager] An error occurred while trying to save your personal file. Please contact an administrator, if possible.");
				}
				
				plugin.debug("done.");
			}
		}
	}

	@EventHandler
	public void onAsyncPlayerChatEvent(final AsyncPlayerChatEvent event)
	{
		if (isWaitingForChatEvent(event.getPlayer()))
		{
			String msg = event.getMessage();
			
			// matches needs the whole lowercased message to end with the no word, e.g. "ok no"
			// counts but "no thanks" does not.
			if (msg.toLowerCase().matches(".*" + MessageProperties.getParamNo()))
			{
				// The player is removed before kicking, so no later chat is treated as an answer.
				isWaitingForChatEvent(event.getPlayer(), true);
				kickOnMainThread(event.getPlayer(), "[RegionManager] Not allowing to save personal data.");
				// Cancelling keeps the answer out of public chat.
				event.setCancelled(true);
				return;
			}
			
			else if (msg.toLowerCase().matches(".*" + MessageProperties.getParamYes()))
			{
				isWaitingForChatEvent(event.getPlayer(), true);
				String playername = event.getPlayer().getName();
				long logOutTime = -1;
				// Consent writes the same record as the no-consent login path.
				File f = ConfigProperties.getPlayerConfiguration(playername);
				YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
				c.set("playername", playername);
				c.set("last logout", logOutTime);
				
				try {
					c.save(f);
				} catch (IOException e) {
					plugin.error("Exception while saving players/" + f.getName() + ":");
					e.printStackTrace();
					
					plugin.debug("trying to save once more...");
					
					try {
						c.save(f);
					} catch (IOException e2) {
						plugin.error("Exception while saving players/" + f.getName() + ":");
						e2.printStackTrace();
						
						plugin.debug("kicking " + playername + "...");
						kickOnMainThread(event.getPlayer(), "[RegionManager] An error occurred while trying to save your personal file. Please contact an administrator, if possible.");
					}
					
					plugin.debug("done.");
				}
				
				event.getPlayer().sendMessage(MessageProperties.getNotifPermissionGiven());
				event.setCancelled(true);
				return;
			}
		}
	}
	
	@EventHandler
	public void onPlayerQuitEvent(PlayerQuitEvent event)
	{
		// An unanswered prompt is dropped on quit; with no file written, the player is asked again
		// at the next login.
		isWaitingForChatEvent(event.getPlayer(), true);
		
		// Only players who already have a file get a logout time; if the retry also fails, the
		// error is logged and the quit proceeds.
		if (plugin.getConfig().getBoolean("auto-dispossessing.enabled")
				&& !event.getPlayer().hasPermission("regionmanager.admin.dispossess-ignore")
				&& ConfigProperties.getPlayerConfiguration(event.getPlayer().getName()).exists())
		{
			File f = ConfigProperties.getPlayerConfiguration(event.getPlayer().getName());
			YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
			c.set("last logout", System.currentTimeMillis());
			
			try {
				c.save(f);
			} catch (IOException e) {
				plugin.error("Exception while saving players/" + f.getName() + ":");
				e.printStackTrace();
				
				plugin.debug("trying to save once more...");
				
				try {
					c.save(f);
				} catch (IOException e2) {
					plugin.error("Exception while saving players/" + f.getName() + ":");
					e2.printStackTrace();
					return;
				}
				
				plugin.debug("done.");
			}
		}
	}
	
	public void consoleCheck()
	{
		// Downloading takes precedence: with both settings on, only the downloading updater runs.
		if (plugin.getConfig().getBoolean("download new versions", false))
		{
			Updater.UpdateResult result = update.check();
			
			if (result != null)
			{
				switch (result)
				{
				case SUCCESS:
					plugin.info(MessageProperties.getNotifDownloadSuccessful());
					break;
				case NO_UPDATE:
				// An ignored update is reported the same as being up to date.
				case UPDATE_IGNORED:
					plugin.info(MessageProperties.getNotifUpToDate(plugin.getVersion(), update.getLatestVersion().toString()));
					break;
				default:
					// Any other result is logged as a failed version check.
					plugin.warning(MessageProperties.getErrorNoVersionCheckPossible());
					break;
				}
			}
			else plugin.warning("Update result is null.");
		}
		
		else if (plugin.getConfig().getBoolean("notify for new versions", false))
		{
			Updater.UpdateResult result = check.check();
			
			if (result != null)
			{
				switch (result)
				{
				case UPDATE_AVAILABLE:
					plugin.info(MessageProperties.getNotifOtherVersion(plugin.getVersion(), check.getLatestVersion().toString()));
					break;
				case NO_UPDATE:
				case UPDATE_IGNORED:
					plugin.info(MessageProperties.getNotifUpToDate(plugin.getVersion(), check.getLatestVersion().toString()));
					break;
				default:
					plugin.warning(MessageProperties.getErrorNoVersionCheckPossible());
					break;
				}
			}
			else plugin.warning("Update result is null.");
		}
	}
	
	public void versionCheck(Player player)
	{	
		// Same selection as consoleCheck, but the result goes to the player and failures are also
		// logged as warnings.
		if (plugin.getConfig().getBoolean("download new versions", false))
		{
			Updater.UpdateResult result = update.check();
			
			switch (result)
			{
			case SUCCESS:
				player.sendMessage(MessageProperties.getNotifDownloadSuccessful());
				break;
			case NO_UPDATE:
			case UPDATE_IGNORED:
				player.sendMessage(MessageProperties.getNotifUpToDate(plugin.getVersion(), update.getLatestVersion().toString()));
				break;
			default:
				player.sendMessage(MessageProperties.getErrorNoVersionCheckPossible());
				plugin.warning(MessageProperties.getErrorNoVersionCheckPossible());
				break;
			}
		}
		
		else if (plugin.getConfig().getBoolean("notify for new versions", false))
		{
			Updater.UpdateResult result = check.check();
			
			switch (result)
			{
			case UPDATE_AVAILABLE:
				player.sendMessage(MessageProperties.getNotifOtherVersion(plugin.getVersion(), check.getLatestVersion().toString()));
				break;
			case NO_UPDATE:
			case UPDATE_IGNORED:
				player.sendMessage(MessageProperties.getNotifUpToDate(plugin.getVersion(), check.getLatestVersion().toString()));
				break;
			default:
				player.sendMessage(MessageProperties.getErrorNoVersionCheckPossible());
				plugin.warning(MessageProperties.getErrorNoVersionCheckPossible());
				break;
			}
		}
	}
	
	/**
	 * Chat runs off the main thread, where the server refuses kicks.
	 */
	private void kickOnMainThread(final Player player, final String message)
	{
		// runTask hands the kick to the main thread on a later tick, so it happens after the chat
		// handler returns.
		plugin.getServer().getScheduler().runTask(
				plugin,
				new Runnable()
				{
					@Override
					public void run()
					{
						player.kickPlayer(message);
					}
				});
	}
	
	/**
	 * Read-only query: it never changes the queue.
	 */
	public boolean isWaitingForChatEvent(Player player)
	{
		return isWaitingForChatEvent(player, false);
	}
	
	/**
	 * With remove set, the player is taken out of the queue and the result says whether they were
	 * in it.
	 */
	private boolean isWaitingForChatEvent(Player player, boolean remove)
	{
		if (remove)
			return waitingForChatEvent.remove(player);
		return waitingForChatEvent.contains(player);
	}
}
