/*
 * Sets up the app's folder layout and maps file names to paths in it. The constructor creates
 * fixed folders under filesDir. For each appKey-prefixed media folder it creates one under
 * externalFilesDir, holding a .nomedia file, and another under storageDir. Path helpers resolve
 * names inside externalFilesDir and choose the folder by MIME type; the same MIME tests pick an
 * icon. The encrypted helpers read and write under filesDir, and both directions build their
 * JsonUtils key the same way from DeviceUtils.lastCachedText.
 */
package app.sida.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import ir.apgol.sidaassistant.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.storage.PermissionHelper;
import app.storage.StorageHelper;
import app.json.JsonUtils;

public final class AppStorage extends StorageHelper
{

    public final String downloadsDir = "users/Downloads";

	public final String pointFileName = "point.xml";

	/**
	 * The name includes RaldaLiaApp.ratio, so each ratio value has its own update file.
	 */
	public final String updateFileName = "update_v" + RaldaLiaApp.ratio + ".xml";

	public final String settingsFileName;

	public final String accountFileName = "ac.xml";

	public final String xmuFileName = "xmu.xml";

	public final String usersDir = "users";

	public final String tubeDir = "tube";

	public final String lmsDir = "lms";

	public final String commerceDir = "commerce";

	public final String fallonDir = "fallon";

	public final String videosDir;

    public final String imagesDir;

    public final String audioDir;

    public final String appsDir;

    public final String documentsDir;

    public final String externalDir;

    public final String tmpDir;

	public AppStorage()
	{

		super(BaseApplication.getAppContext());

		settingsFileName = "settings.xml";

		// Each of these folder names is formed by ViewUtils.appendTwo from RaldaLiaApp.appKey and
		// a suffix. They are created below under both externalFilesDir and storageDir.
		videosDir = ViewUtils.appendTwo(new StringBuilder(), RaldaLiaApp.appKey, "_Videos");

		imagesDir = ViewUtils.appendTwo(new StringBuilder(), RaldaLiaApp.appKey, "_Images");

		audioDir = ViewUtils.appendTwo(new StringBuilder(), RaldaLiaApp.appKey, "_Audio");

		appsDir = ViewUtils.appendTwo(new StringBuilder(), RaldaLiaApp.appKey, "_Apps");

		documentsDir = ViewUtils.appendTwo(new StringBuilder(), RaldaLiaApp.appKey, "_Documents");

		externalDir = ViewUtils.appendTwo(new StringBuilder(), RaldaLiaApp.appKey, "_External");

		tmpDir = ViewUtils.appendTwo(new StringBuilder(), RaldaLiaApp.appKey, "_Tmp");

	// These folders live under filesDir. "users" comes before "users/Profiles" and downloadsDir
	// ("users/Downloads"), so the parent exists before its subfolders are made.
	String[] dirs = {

				"app", "users", "messenger", "lms", "tube", "commerce", "blog", "fallon", "users/Profiles", downloadsDir,
		};

		for (String dir : dirs)
		{

			File path = new File(filesDir + "/" + dir);

			// mkdir is tried first. If the folder still isn't there, mkdirs retries and also
			// creates any missing parents. Neither failure is reported.
			if (!path.isDirectory())
			{

				path.mkdir();
			}

			if (!path.isDirectory())
			{

				path.mkdirs();
			}
		}

		String[] dirs2 =

		{

				videosDir, imagesDir, audioDir, appsDir, documentsDir, externalDir, tmpDir,
		};

		for (String dir : dirs2)
		{

			File path = new File(externalFilesDir + "/" + dir);

			if (!path.isDirectory())
			{

				path.mkdir();
			}

			if (!path.isDirectory())
			{

				path.mkdirs();
			}

			// The .nomedia file is made only when the folder exists. Creation is tried twice, and
			// any exception is ignored.
			if (path.isDirectory())
			{

				// Keeps the media scanner out of these folders
				File nomedia = new File(path.getAbsolutePath() + "/" + ".nomedia");

				if (!nomedia.isFile())
				{

					try
					{

						nomedia.createNewFile();
					}

					catch (Exception e)
					{
					}
				}

				if (!nomedia.isFile())
				{

					try
					{

						nomedia.createNewFile();
					}

					catch (Exception e)
					{
					}
				}
			}

			// The same folder name is also created under storageDir, without a .nomedia file.
			path = new File(storageDir + "/" + dir);

			if (!path.isDirectory())
			{

				path.mkdir();
			}

			if (!path.isDirectory())
			{

				path.mkdirs();
			}
		}
	}

	/**
	 * When the file exists under externalFilesDir, its absolute path is returned. Otherwise the
	 * joined path is returned as it is, so callers get a path whether or not the file is there.
	 */
	public static String getFilePath(String path)
	{

		File file = new File(externalFilesDir + "/" + path);

		if (file.isFile())
		{

			return file.getAbsolutePath();
		}

		return externalFilesDir + "/" + path;
	}

	public final String imagesPath(String file)
	{

		return getFilePath(imagesDir + "/" + file);
	}

	public final String documentsPath(String file)
	{

		return getFilePath(documentsDir + "/" + file);
	}

	public final String externalPath(String file)
	{

		return getFilePath(externalDir + "/" + file);
	}

	/**
	 * Reads the whole asset in 4096-byte chunks and decodes it with the platform default charset.
	 * Any IOException, such as a missing asset, gives null.
	 */
	public static String readAsset(String file)
	{

		Context context = StorageHelper.appContext;

		ByteArrayOutputStream arr = new ByteArrayOutputStream();

		try
		{

			InputStream input = context.getAssets().open(file);

			byte[] buf = new byte[4096];

			int x = 0;

			while ((x = input.read(buf)) != -1)
			{

				arr.write(buf, 0, x);
			}

			arr.close();

			input.close();
		}

		catch (IOException e)
		{

			return null;
		}

		return arr.toString();
	}

	/**
	 * The first test that matches wins, in the order video, image, audio, pdf, document, Android
	 * package. For example, "image/png" goes to imagesDir and "application/pdf" to documentsDir.
	 * Any other type stays directly in externalFilesDir. A null mime is replaced by
	 * getMimeType(path).
	 */
	public final String resolvePath(String path, String mime)
	{

		mime = mime == null ? getMimeType(path) : mime;

		if (mime.indexOf("video") > -1 || mime.equals("video"))
		{

			return getFilePath(videosDir + "/" + path);
		}

		if (mime.indexOf("image") > -1 || mime.equals("image"))
		{

			return imagesPath(path);
		}

		if (mime.indexOf("audio") > -1 || mime.equals("audio"))
		{

			return getFilePath(audioDir + "/" + path);
		}

		if (mime.indexOf("pdf") > -1 || mime.equals("pdf"))
		{

			return documentsPath(path);
		}

		if (mime.indexOf("document") > -1 || mime.equals("document"))
		{

			return documentsPath(path);
		}

		if (mime.indexOf("application/vnd.android.package") > -1 || mime.equals("application/vnd.android.package"))
		{

			return getFilePath(appsDir + "/" + path);
		}

		return getFilePath(path);
	}

	/**
	 * The bytes are read from filesDir and decrypted, and a null decrypt result is returned as
	 * null. The String uses the default charset, as getBytes does in writeEncrypted.
	 */
	public final String readEncrypted(String relativePath)
	{

		byte[] data = readFilesDirBytes(relativePath);

		byte[] decrypted = JsonUtils.decrypt(RaldaLiaApp.getApp().padKey(DeviceUtils.lastCachedText), data);

		if (decrypted == null)
		{

			return null;
		}

		return new String(decrypted);
	}

	public final boolean writeEncrypted(String data, String relativePath)
	{

		byte[] plain = data.getBytes();

		byte[] encrypted = JsonUtils.encrypt(RaldaLiaApp.getApp().padKey(DeviceUtils.lastCachedText), plain);

		// The result of writeFilesDirBytes tells the caller whether the encrypted bytes were
		// stored.
		return writeFilesDirBytes(relativePath, encrypted);
	}

	public final String readPointFile()
	{

		return readEncrypted(usersDir + "/" + pointFileName);
	}

	public final boolean writeUserJson(String uid, String content)
	{

		// The path is built from usersDir, uid and ".json" and, like every encrypted file here, is
		// relative to filesDir.
		return writeEncrypted(content, ViewUtils.appendFour(new StringBuilder(), usersDir, "/", uid, ".json"));
	}

	public final String readUserJson(String uid)
	{

		return readEncrypted(ViewUtils.appendFour(new StringBuilder(), usersDir, "/", uid, ".json"));
	}

	public final void writeDownloadJson(String uid, String content)
	{

		writeEncrypted(content, ViewUtils.appendFour(new StringBuilder(), downloadsDir, "/", uid, ".json"));
	}

	public final void writeAcFile(String content, String uid)
	{

		// Account and settings files are keyed by uid inside fallonDir. For example, uid "7" gives
		// "fallon/7_ac.xml".
		writeEncrypted(content, fallonDir + "/" + uid + "_" + accountFileName);
	}

	public final boolean writeSettingsFile(String content, String uid)
	{

		return writeEncrypted(content, fallonDir + "/" + uid + "_" + settingsFileName);
	}

	public final void writeXmuFile(String content)
	{

		writeEncrypted(content, usersDir + "/" + xmuFileName);
	}

	public static String iconPngPath()
	{

		return filesDir + "/i.png";
	}

	public static String logFilePath()
	{

		return readFilesDirText("log.dat");
	}

	public final void deletePointFile()
	{

		// Deletes the file readPointFile reads, using its full path under filesDir.
		StorageHelper.deleteFile(filesDir + "/" + usersDir + "/" + pointFileName);
	}

	/**
	 * A leading "/" is dropped, and appKey is put in front unless the path already starts with it.
	 * From SDK 29 the file is saved at once. Below that, a missing storage permission defers the
	 * save into a FileShareTask, which runs once the permission request is granted.
	 */
	public final void shareFile(Activity activity, String path, String mime)
	{

		String app_key = RaldaLiaApp.appKey;

		if (path.startsWith("/"))
		{

			path = path.substring(1);
		}

		if (!path.startsWith(app_key))
		{

			path = ViewUtils.concatThree(app_key, "/", path);
		}

		if (Build.VERSION.SDK_INT >= 29)
		{

			saveTextToDownloads(path, mime);

			return;
		}

		// Before Android 10 the storage permission is asked for first
		if (!PermissionHelper.hasStoragePermission(activity))
		{

			PermissionHelper.createRequest(activity, new FileShareTask(this, path, mime)).start();
		}

		else
		{

			saveTextToDownloads(path, mime);
		}
	}

	/**
	 * Uses the same MIME tests in the same order as resolvePath. Within documents, "word", then
	 * "powerpoint"/"presentation", then "sheet"/"excel" pick an Office icon. Any type not matched
	 * gets the plain document icon.
	 */
	public static int iconFor(String path, String mime)
	{

		mime = mime == null ? getMimeType(path) : mime;

		if (mime.indexOf("video") > -1 || mime.equals("video"))
		{

			return R.drawable.icon_video;
		}

		if (mime.indexOf("image") > -1 || mime.equals("image"))
		{

			return R.drawable.icon_image;
		}

		if (mime.indexOf("audio") > -1 || mime.equals("audio"))
		{

			return R.drawable.icon_audio;
		}

		if (mime.indexOf("pdf") > -1 || mime.equals("pdf"))
		{

			return R.drawable.icon_pdf;
		}

		if (mime.indexOf("document") > -1 || mime.equals("document"))
		{

			if (mime.indexOf("wordprocessing") > -1 || mime.indexOf("word") > -1)
			{

				return R.drawable.icon_office_word;
			}

			if (mime.indexOf("powerpoint") > -1 || mime.indexOf("presentation") > -1)
			{

				return R.drawable.icon_office_powerpoint;
			}

			if (mime.indexOf("sheet") > -1 || mime.indexOf("excel") > -1)
			{

				return R.drawable.icon_office_excel;
			}

			return R.drawable.icon_document;
		}

		if (mime.indexOf("application/vnd.android.package") > -1 || mime.equals("application/vnd.android.package"))
		{

			return R.drawable.icon_android;
		}

		return R.drawable.icon_document;
	}

	/**
	 * Removes "." plus the extension wherever it occurs in the name. For example, "a.b.b" with
	 * extension "b" gives "a".
	 */
	public static String fileBaseName(String path)
	{

		String name = new File(path).getName();

		String ext = StorageHelper.getFileExtension(name);

		return name.replace("." + ext, "");
	}

	/**
	 * True only when the extension is "fallon_eqc" in any letter case; a null extension gives
	 * false.
	 */
	public static boolean isFallonFile(String path)
	{

		String str = StorageHelper.getFileExtension(path);

		if (str == null)
		{

			return false;
		}

		if (str.toLowerCase().equals("fallon_eqc"))
		{

			return true;
		}

		return false;
	}

	// A file entry lives at resolvePath, a file link at externalPath of its base name.
	public static boolean isLocalFile(String key)
	{

		AppStorage storage = RaldaLiaApp.storage;

		// Either location is enough. resolvePath gets a null mime, so the type comes from the key.
		return new File(storage.resolvePath(key, null)).exists() || new File(storage.externalPath(new File(key).getName())).exists();
	}
}
