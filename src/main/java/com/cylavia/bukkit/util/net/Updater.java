/*
 * Checks a remote file listing for a newer plugin build and can download it into the server's
 * update folder. The constructor builds the query URL and a worker thread. check starts that
 * thread once, and every getter joins it before reading, so fields are read only after a run ends.
 * The worker calls read to fetch and parse the JSON listing and keep the newest entry compatible
 * with the running Bukkit version. It then calls needsUpdate to compare versions and save to
 * stream the file. Outcomes are reported through the shared result field rather than through
 * exceptions.
 */
package com.cylavia.bukkit.util.net;

import com.cylavia.bukkit.regionmanager.RegionManagerPlugin;
import com.cylavia.util.ListUtils;
import com.cylavia.util.ListUtils.ListFormatException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Updater {

	/**
	 * Outcome of a run; constants built with true report isError, while the rest use the
	 * no-argument constructor and stay false.
	 */
	public static enum UpdateResult { 
		UPDATE_AVAILABLE, 
		SUCCESS, 
		NO_UPDATE, 
		UPDATE_IGNORED, 
		ERROR_DOWNLOAD(true), 
		ERROR_NOCONNECTION(true), 
		ERROR_INVALIDVERSION(true), 
		ERROR_INVALIDID(true), 
		ERROR_APIKEY(true);

		private boolean isError = false;

		private UpdateResult() {
		}

		private UpdateResult(boolean isError) {
			this.isError = isError;
		}

		public boolean isError() {
			return isError;
		}
	}

	/**
	 * NO_CHECK makes needsUpdate return true at once, so any chosen entry is downloaded;
	 * NO_DOWNLOAD stops after setting UPDATE_AVAILABLE; CHECK_AND_DOWNLOAD does both steps.
	 */
	public static enum UpdateType {
		CHECK_AND_DOWNLOAD, 

		NO_CHECK, 

		NO_DOWNLOAD
	}

	/**
	 * Three-number version with a suffix such as -beta kept in addition; parse always sets
	 * addition to a string, possibly empty, and the comparisons assume all four fields are
	 * non-null.
	 */
	public static class Version implements Comparable<Version>, Comparator<Version> {
		private Integer major = null;
		private Integer minor = null;
		private Integer build = null;
		private String addition = null;

		private Version(Integer major, Integer minor, Integer build, String addition) {
			this.major = major;
			this.minor = minor;
			this.build = build;
			this.addition = addition;
		}

		/**
		 * Compares major, then minor, then build numerically, e.g. 2.0.0 against 1.9.9 gives 1 at
		 * the first step. On a full tie, a version without a suffix ranks above one with a suffix,
		 * so 1.2.3 beats 1.2.3-beta. When both have suffixes, a -dev receiver gives 0 against -dev
		 * and -1 otherwise. An -alpha receiver beats -dev, ties -alpha and loses to -beta. A -beta
		 * receiver wins against anything but -beta. Every remaining case uses case-sensitive
		 * String.compareTo.
		 */
		@Override
		public int compareTo(Version o) {

			if (this.major > o.major) {
				return 1;
			} else if (this.major.equals(o.major)) {
				if (this.minor > o.minor) {
					return 1;
				} else if (this.minor.equals(o.minor)) {
					if (this.build > o.build) {
						return 1;
					} else if (this.build.equals(o.build)) {
						if (this.addition.isEmpty() != o.addition.isEmpty()) {
							return this.addition.isEmpty() ? 1 : -1;
						}

						if (this.addition.equalsIgnoreCase("-dev")) {
							return o.addition.equalsIgnoreCase("-dev") ? 0 : -1;
						} else if (this.addition.equalsIgnoreCase("-alpha")) {
							if (o.addition.equalsIgnoreCase("-dev")) {
								return 1;
							} else if (o.addition.equalsIgnoreCase("-alpha")) {
								return 0;
							} else if (o.addition.equalsIgnoreCase("-beta")) {
								return -1;
							}	
						}

						if (this.addition.equalsIgnoreCase("-beta")) {
							return o.addition.equalsIgnoreCase("-beta") ? 0 : 1;
						}

						return this.addition.compareTo(o.addition);
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}

		@Override
		public int compare(Version first, Version second) {
			return first.compareTo(second);
		}

		/**
		 * Two versions are equal exactly when compareTo returns 0, so -Dev and -dev suffixes
		 * match; List.contains in needsUpdate and read depends on this.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Version)) {
				return false;
			}

			Version v = (Version) o;

			if (this.compareTo(v) == 0) {
				return true;
			}

			return false;
		}

		@Override
		public String toString() {
			// The suffix keeps its leading separator from parse, so the parts join as 1.12.2-beta
			// without an extra dash.
			return this.major + "." + this.minor + "." + this.build + this.addition;
		}

		/**
		 * Needs at least three dot-separated parts or s[2] throws ArrayIndexOutOfBoundsException;
		 * any parts after the third are ignored. For "1.12.2-beta", splitting "2-beta" on digits
		 * gives ["", "-beta"]. build then takes the leading digit run 2 and addition the last
		 * non-digit piece "-beta". For a plain "2" the split leaves an empty array once trailing
		 * empties are dropped, so the whole part is parsed. Digits inside a suffix are lost:
		 * "2-rc1" gives build 2 and addition "-rc".
		 */
		public static Version parse(String version) throws NumberFormatException, ArrayIndexOutOfBoundsException {
			String[] s = version.split("\\.");
			Integer major = Integer.valueOf(s[0]);
			Integer minor = Integer.valueOf(s[1]);
			Integer build = null;

			String addition = "";

			String[] nonDigitParts = s[2].split("\\d");
			if (nonDigitParts.length > 0) {
				build = Integer.valueOf(s[2].split("\\D")[0]);
				addition = nonDigitParts[nonDigitParts.length - 1];
			} else {
				build = Integer.valueOf(s[2]);
			}

			return new Version(major, minor, build, addition);
		}

		public Integer getMajor() {
			return major;
		}

		public Integer getMinor() {
			return minor;
		}

		public Integer getBuild() {
			return build;
		}

		public String getAddition() {
			return addition;
		}
	}

	/**
	 * Supplies the server, data folder, description and logger used throughout.
	 */
	private RegionManagerPlugin plugin = null;

	private UpdateType type = UpdateType.NO_DOWNLOAD;

	private UpdateResult result = UpdateResult.SUCCESS;

	private UpdateConfig config = null;

	/**
	 * This and the following remote fields are filled by read from the chosen entry and stay null
	 * until a run has read successfully.
	 */
	private String remoteVersionTitle = null;

	private Version remoteVersion = null;

	private String remoteVersionFileLink = null;

	/**
	 * Compatible game versions of the chosen entry in listing order; getLatestGameVersion returns
	 * the last one.
	 */
	private List<Version> remoteVersionGameVersion = null;

	private String remoteVersionReleaseType = null;

	/**
	 * Stays null when the URL cannot be built; the worker then does nothing and result keeps
	 * ERROR_INVALIDID.
	 */
	private URL rss = null;

	private File pluginfile = null;

	private File updateFolder = null;

	/**
	 * Started at most once by check and joined by every getter.
	 */
	private Thread thread = null;

	private Integer pluginID = null;
	private String apiKey = null;
	/**
	 * Cache for getPluginAuthors, built on first use.
	 */
	private String pluginAuthors = null;

	private static final String QUERY = "/servermods/files?projectIds=";
	private static final String HOST = "https://api.curseforge.com";
	private static final int BYTE_SIZE = 1024;
	private static final String PREFIX = "[UPDATER] ";
	/**
	 * Lower-case suffixes that needsUpdate treats as ignorable; the field is not final, so it can
	 * be reassigned at runtime.
	 */
	public static List<String> IGNORED_TAGS = ListUtils.list("-dev", "-pre", "-snapshot");

	/**
	 * Keys read from each listing object by JSONEntry.parse.
	 */
	public static final String JSON_TITLE = "name";
	public static final String JSON_LINK = "downloadUrl";
	public static final String JSON_RELEASETYPE = "releaseType";

	/**
	 * A null type falls back to NO_DOWNLOAD. A null config stores whatever getDefault returns, and
	 * the API key is taken only from a non-null config whose key is non-empty. With runNow, the
	 * constructor blocks until the check finishes, because check waits on the thread.
	 */
	public Updater(RegionManagerPlugin plugin, File pluginfile, Integer pluginID, UpdateType type, UpdateConfig config, boolean runNow) {
		this.plugin = plugin;

		this.pluginID = pluginID;
		this.type = type == null ? UpdateType.NO_DOWNLOAD : type;
		this.config = config == null ? UpdateConfig.getDefault() : config;
		this.pluginfile = pluginfile;
		this.updateFolder = plugin.getServer().getUpdateFolderFile();
		this.apiKey = config != null && !this.config.isAPIKeyInvalid() ? this.config.getAPIKey() : null;

		// The updater.host system property can replace the default host; the project ID is
		// appended to the query, e.g. ".../servermods/files?projectIds=42".
		String rssURL = System.getProperty("updater.host", HOST) + QUERY + pluginID;
		try {
			this.rss = new URL(rssURL);
		} catch(MalformedURLException ex) {
			error("Could not check for current version: Invalid RSS URL '" + rssURL + "'.");
			error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
			this.result = UpdateResult.ERROR_INVALIDID;
		}

		thread = new Thread(new UpdateRunnable());
		thread.setName(type == UpdateType.NO_DOWNLOAD ? "version check" : "update");

		if (runNow) {
			this.check();
		}
	}

	/**
	 * If check was never called the thread is still NEW and not alive, so this returns the initial
	 * SUCCESS, or ERROR_INVALIDID, without running anything.
	 */
	public UpdateResult getResult() {
		waitForThread();

		return result;
	}

	public String getLatestReleaseType() {
		waitForThread();

		return remoteVersionReleaseType;
	}

	/**
	 * Requires a successful read, since the list is null before that.
	 */
	public Version getLatestGameVersion() {
		waitForThread();

		return remoteVersionGameVersion.get(remoteVersionGameVersion.size() - 1);
	}

	public String getLatestTitle() {
		waitForThread();

		return remoteVersionTitle;
	}

	public String getLatestFileLink() {
		waitForThread();

		return remoteVersionFileLink;
	}

	public Version getLatestVersion() {
		waitForThread();

		return remoteVersion;
	}

	/**
	 * Authors A, B, C build ", A, B, C", then lose the first separator to give "A, B, C", then
	 * have the last ", " replaced to give "A, B or C". A single author stays unchanged. An empty
	 * author list yields an empty string, which is rebuilt on every call because the cache check
	 * treats empty as unset.
	 */
	private String getPluginAuthors() {
		if (pluginAuthors == null || pluginAuthors.isEmpty()) {
			StringBuilder authors = new StringBuilder();
			for (String author : this.plugin.getDescription().getAuthors()) {
				authors.append(", ").append(author);
			}

			authors = new StringBuilder(authors.toString().replaceFirst(", ", ""));
			if (authors.lastIndexOf(", ") >= 0) {
				authors.replace(authors.lastIndexOf(", "), authors.lastIndexOf(", ") + ", ".length(), " or ");
			}

			this.pluginAuthors = authors.toString();
		}

		return this.pluginAuthors;
	}

	/**
	 * Clears every .zip and .jar already in the update folder, then streams the download in
	 * BYTE_SIZE chunks to folder/filename and sets SUCCESS. Any exception, including listFiles
	 * returning null, sets ERROR_DOWNLOAD instead. Both streams are closed in finally whichever
	 * path was taken.
	 */
	private void save(File folder, String filename, String downloadURL) {
		debug("saving update: started");

		if (!folder.exists()) {
			// mkdir creates only the last directory level, not missing parents.
			folder.mkdir();
		}

		BufferedInputStream in = null;
		FileOutputStream out = null;

		try {
			for (File f : new File(plugin.getDataFolder().getParent(), updateFolder.getName()).listFiles()) {
				if (f.getName().endsWith(".zip") || f.getName().endsWith(".jar")) {
					f.delete();
				}
			}

			URL url = new URL(downloadURL);
			// The length comes from a separate connection and is used only to report progress.
			long fileLength = url.openConnection().getContentLengthLong();
			in = new BufferedInputStream(url.openStream());
			out = new FileOutputStream(folder.getAbsolutePath() + "/" + filename);
			byte[] data = new byte[BYTE_SIZE];
			int counter = 0;
			long downloaded = 0;

			debug("starting download for file '" + remoteVersionTitle + "'...");
			while ((counter = in.read(data, 0, BYTE_SIZE)) != -1) {
				downloaded += counter;
				out.write(data, 0, counter);
				// Integer percentage, e.g. 512000 of 1024000 bytes gives 50; every chunk that
				// lands on a multiple of ten is logged, so the same value can appear several
				// times.
				int percentage = (int) ((downloaded * 100) / fileLength);

				if (percentage % 10 == 0) {
					debug("download @ " + percentage + "%");
				}
			}

			debug("download: done");
			this.result = UpdateResult.SUCCESS;
		} catch(Exception ex) {
			this.warning("Could not download update: " + ex.getLocalizedMessage());
			ex.printStackTrace();
			this.result = UpdateResult.ERROR_DOWNLOAD;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch(Exception ex) {
				this.warning("Exception while closing streams: " + ex.getLocalizedMessage());
				ex.printStackTrace();
			}
		}

		debug("saving update: done");
	}

	/**
	 * The parameter shadows the field of the same name. With NO_CHECK it returns true at once.
	 * Otherwise each compatible game version of the chosen entry is reduced to digits and dots and
	 * compared with the server's Bukkit version reduced the same way. A mismatch is skipped if the
	 * server version appears elsewhere in the list, else the result is UPDATE_IGNORED. On a match,
	 * the local version from the plugin description decides the outcome. If the loop finishes
	 * without returning, true means download or report.
	 */
	protected boolean needsUpdate(Version remoteVersion) {
		debug("version check: started");

		if (this.type != UpdateType.NO_CHECK) {
			// E.g. "1.12.2-R0.1-SNAPSHOT" keeps the text before the first dash, giving "1.12.2";
			// the replaceAll then drops any character that is not a digit or dot.
			String bukkitVersionString = this.plugin.getServer().getBukkitVersion().split("-")[0].replaceAll("[^0-9\\.]", "");
			for (Version v : remoteVersionGameVersion) {
				String forGameVersionString = v.toString().split("-")[0].replaceAll("[^0-9\\.]", "");
				Version bukkitVersion = Version.parse(bukkitVersionString);
				Version forGameVersion = Version.parse(forGameVersionString);

				debug("local Bukkit version: " + this.plugin.getServer().getBukkitVersion() + " | remote Bukkit version: " + v);

				debug("local Bukkit version (parsed): " + bukkitVersion.toString() + " | remote Bukkit version (parsed): " + forGameVersion.toString());

				if (!bukkitVersion.equals(forGameVersion)) {
					// contains relies on Version.equals, meaning compareTo returns 0.
					if (remoteVersionGameVersion.contains(bukkitVersion)) {
						continue;
					}

					this.result = UpdateResult.UPDATE_IGNORED;
					return false;
				} else {
					Version localVersion = Version.parse(this.plugin.getDescription().getVersion());

					debug("local version: " + localVersion.toString() + " | remote version: " + remoteVersion.toString());

					// Ignored suffixes are excluded here so the next check can report them as
					// UPDATE_IGNORED rather than NO_UPDATE.
					if (!IGNORED_TAGS.contains(remoteVersion.getAddition().toLowerCase()) && (localVersion.compareTo(remoteVersion) >= 0)) {	
						this.result = UpdateResult.NO_UPDATE;
						return false;
					} 

					if (IGNORED_TAGS.contains(remoteVersion.getAddition().toLowerCase())) {
						this.result = UpdateResult.UPDATE_IGNORED;
						return false;
					}
				}
			}
		}

		debug("version check: done");
		return true;
	}

	/**
	 * A remote version that cannot be parsed sets ERROR_INVALIDVERSION and returns false, so the
	 * worker neither downloads nor reports.
	 */
	protected boolean needsUpdate(String remoteVersion) {
		try {
			return this.needsUpdate(Version.parse(remoteVersion));
		} catch(NumberFormatException | ArrayIndexOutOfBoundsException ex) {
			this.error("Could not determine if current version needs an update: invalid remote version '" + remoteVersion + "'");
			this.error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
			this.result = UpdateResult.ERROR_INVALIDVERSION;
		}

		return false;
	}

	/**
	 * Fetches the listing with a five-second connect timeout and sends the API key header only
	 * when one is set. Only the first response line is parsed, and it must be a JSON array. Among
	 * entries whose compatible list contains the server's Bukkit version, it keeps the one with
	 * the highest version and copies its fields. Each failure sets a matching result and returns
	 * false.
	 */
	private boolean read() {
		try {
			URLConnection c = this.rss.openConnection();
			c.setConnectTimeout(5000);
			if (this.apiKey != null) {
				c.addRequestProperty("X-API-Key", this.apiKey);
			}
			c.addRequestProperty("User-Agent", "Updater (by plugin-author)");
			c.setDoOutput(true);
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
			String response = in.readLine();
			in.close();

			JSONArray array = (JSONArray) JSONValue.parse(response);

			if (array.size() <= 0) {
				this.error("Could not check for current version: Could not find any files for plugin ID '" + this.pluginID + "'.");
				this.error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
				this.result = UpdateResult.ERROR_INVALIDID;

				return false;
			}

			Version bukkitVersion = Version.parse(plugin.getServer().getBukkitVersion().split("-")[0].replaceAll("[^0-9\\.]", ""));

			try {
				List<JSONEntry> list = JSONEntry.parse(array);

				Version latestVersion = null;
				JSONEntry latestEntry = null;

				for (JSONEntry e : list) {
					// A title such as "Name [1.12.2] 1.4.0.jar" is cut before ".jar", and its last
					// whitespace-separated word gives 1.4.0.
					String[] s = e.getVersionTitle().split("(\\.jar|\\.zip)")[0].split("\\s");
					Version v = Version.parse(s[s.length - 1]);

					debug("Found version '" + v + "' for Bukkit version(s) '" + Arrays.toString(e.getCompatibleVersions().toArray()) + "' online.");

					// The strict less-than keeps the earlier entry when two versions compare
					// equal.
					if (e.getCompatibleVersions().contains(bukkitVersion) && (latestVersion == null ||latestVersion.compareTo(v) < 0)) {
						latestVersion = v;
						latestEntry = e;
					}
				}

				// When no entry matched, latestEntry is null and this throws the
				// NullPointerException reported below as no versions found.
				this.remoteVersionTitle = latestEntry.getVersionTitle();
				this.remoteVersionFileLink = latestEntry.getFileLink();
				this.remoteVersionReleaseType = latestEntry.getReleaseType();
				this.remoteVersionGameVersion = latestEntry.getCompatibleVersions();
				this.remoteVersion = latestVersion;

			} catch(ListFormatException ex) {
				this.error("Could not check for current version: Invalid compatible Bukkit versions list. " + ex.getLocalizedMessage());
				this.error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
				this.result = UpdateResult.ERROR_INVALIDVERSION;
				return false;
			} catch(NullPointerException ex) {
				this.error("Could not check for current version: No versions found for Bukkit version '" + bukkitVersion.toString() + "'.");
				this.error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
				this.result = UpdateResult.ERROR_INVALIDVERSION;
				return false;
			} catch(ArrayIndexOutOfBoundsException ex) {
				this.error("Could not check for current version: Invalid remote version. " + ex.getLocalizedMessage());
				this.error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
				this.result = UpdateResult.ERROR_INVALIDVERSION;
				return false;
			}

			return true;
		} catch(IOException ex) {
			// HttpURLConnection puts the HTTP status in the IOException message, which is how a
			// rejected key is told apart from an unreachable host.
			if (ex.getMessage().contains("HTTP response code: 403")) {
				this.error("Could not read RSS: API key was rejected.");
				this.error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
				this.info("If this plugin provides customization of the API key, double-check your configuration to ensure your key correct.");
				this.result = UpdateResult.ERROR_APIKEY;
			} else {
				this.error("Could not read RSS: requested site '" + this.rss.toString() + "' either does not exist or is offline.");
				this.error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
				this.result = UpdateResult.ERROR_NOCONNECTION;
			}

			ex.printStackTrace();
		} catch(ArrayIndexOutOfBoundsException ex) {
			this.error("Could not check for current version: Invalid Bukkit version '" + plugin.getServer().getBukkitVersion() + "'.");
			this.error("Please report this to " + this.getPluginAuthors() + " and provide the line shown above.");
			this.result = UpdateResult.ERROR_INVALIDVERSION;
		}

		return false;
	}

	/**
	 * Starts the worker only while the thread is NEW, so later calls never restart it; it then
	 * blocks and returns the final result.
	 */
	public UpdateResult check() {
		if (thread.getState() == Thread.State.NEW) thread.start();

		return getResult();
	}

	/**
	 * An interrupt ends the wait early after a warning.
	 */
	protected final void waitForThread() {
		if (thread.isAlive()) {
			try {
				thread.join();
			} catch(InterruptedException ex) {
				warning("Interrupted while waiting for thread '" + thread.getName() + "'.");
				ex.printStackTrace();
			}
		}
	}

	public static class UpdateConfig {
		private String apiKey = null;

		public String getAPIKey() {
			return apiKey;
		}

		/**
		 * A null or empty key counts as invalid, and the constructor then sends no key.
		 */
		public boolean isAPIKeyInvalid() {
			return this.apiKey == null || this.apiKey.isEmpty();
		}

		public static final UpdateConfig getDefault() {
			return null;
		}
	}

	private class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			// Short-circuit order matters: nothing happens if the URL was invalid, read failed or
			// needsUpdate said no, and each of those has already set result.
			if (rss != null && read() && needsUpdate(remoteVersion)) {
				if ((remoteVersionFileLink != null) && (type != UpdateType.NO_DOWNLOAD)) {
					String name = pluginfile.getName();
					// A .zip link is saved under its last path segment, e.g. ".../files/x.zip"
					// gives "x.zip"; anything else reuses the current plugin jar's name.
					if (remoteVersionFileLink.endsWith(".zip")) {
						String[] s = remoteVersionFileLink.split("/");

						name = s[s.length - 1];
					}

					save(new File(plugin.getDataFolder().getParent(), updateFolder.getName()), name, remoteVersionFileLink);
				} else {
					// Also reached when the entry has no download link, even if the type allows
					// downloading.
					result = UpdateResult.UPDATE_AVAILABLE;
				}
			}
		}

	}

	/**
	 * One file of the listing; its compatible game versions come from the first bracketed part of
	 * the title.
	 */
	private static class JSONEntry {
		private String title = "";
		private String fileLink = "";
		private String releaseType = "";
		private List<Version> compatibleVersions = null;

		public JSONEntry(String title, String fileLink, String releaseType, List<Version> compatibleVersions) {
			this.title = title;
			this.fileLink = fileLink;
			this.releaseType = releaseType;
			this.compatibleVersions = compatibleVersions;
		}

		public String getVersionTitle() {
			return title;
		}

		public String getFileLink() {
			return fileLink;
		}

		public String getReleaseType() {
			return releaseType;
		}

		public List<Version> getCompatibleVersions() {
			return compatibleVersions;
		}

		/**
		 * A title with no '[' is skipped. The text between the first '[' and the next ']' is
		 * rewrapped in brackets, split by ListUtils.list, and each element is trimmed and parsed.
		 * For example, "Name [1.12.2, 1.13.0] 2.0.0.jar" gives [1.12.2, 1.13.0]. A
		 * ListFormatException aborts the whole parse instead of skipping the entry.
		 */
		public static List<JSONEntry> parse(JSONArray array) throws ListFormatException, ArrayIndexOutOfBoundsException {
			List<JSONEntry> list = new ArrayList<JSONEntry>();

			for (int i = 0; i < array.size(); i++) {
				JSONObject cur = (JSONObject) array.get(i);
				String versionTitle = (String) cur.get(JSON_TITLE);
				String versionFileLink = (String) cur.get(JSON_LINK);
				String versionReleaseType = (String) cur.get(JSON_RELEASETYPE);
				List<Version> versionGameVersions = new ArrayList<Version>();

				String s = "";

				try {
					s = versionTitle.split("\\[")[1].split("\\]")[0];
				} catch(ArrayIndexOutOfBoundsException ex) {
					continue;
				}

				s = "[" + s + "]";

				try {
					List<String> l = ListUtils.list(s, "");

					for (String v : l) {
						versionGameVersions.add(Version.parse(v.trim()));
					}
				} catch(ListFormatException ex) {
					throw ex;
				}

				JSONEntry entry = new JSONEntry(versionTitle, versionFileLink, versionReleaseType, versionGameVersions);

				list.add(entry);
			}

			return list;
		}
	}

	/**
	 * Sends the message through the plugin's own helper; if that throws or the method is absent,
	 * it logs straight to the logger with a [~] marker so the message still appears.
	 */
	private final void error(String message) {
		try {
			this.plugin.error(PREFIX + message);
		} catch(NoSuchMethodError | Exception ex) {
			plugin.getLogger().log(Level.SEVERE, "[~]" + PREFIX + message);
		}
	}

	private final void debug(String message) {
		try {
			this.plugin.debug(PREFIX + message);
		} catch(NoSuchMethodError | Exception ex) {
			// The fallback logs at INFO with a [DEBUG] tag, while the normal path goes through
			// BukkitPlugin.debug at FINE.
			plugin.getLogger().log(Level.INFO, "[~]" + PREFIX + "[DEBUG] " + message);
		}

	}

	private final void info(String message) {
		try {
			this.plugin.info(PREFIX + message);
		} catch(NoSuchMethodError | Exception ex) {
			plugin.getLogger().log(Level.INFO, "[~]" + PREFIX + message);
		}
	}

	private final void warning(String message) {
		try {
			this.plugin.warning(PREFIX + message);
		} catch(NoSuchMethodError | Exception ex) {
			plugin.getLogger().log(Level.WARNING, "[~]" + PREFIX + message);
		}
	}
}
