/*
 * Provides static file-system helpers for setup work: probing whether a location can be written,
 * building an InstallDirectory whose destination follows a File, creating directory chains and
 * recording them in the uninstall log, and handling file timestamps. Timestamps use -1 to mean
 * none: parseHexTime and getEntryTime return it on missing or bad input, and createDirectory and
 * setFileTimestamp skip it. setFileTimestamp calls File.setLastModified through a Method looked up
 * once by the static initializer, so if that lookup failed, every timestamp call does nothing.
 */
package unnamed;

import com.zerog.ia.installer.InstallComponent;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.InstallDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;

public class InstallerUtil
{

    /**
     * Tests the nearest existing ancestor of path, not path itself, and never creates path. It writes and
     * deletes a probe file and returns true only if the write succeeded.
     */
    public static boolean ensureWritableDirectory(String path)
    {
        File file = new File(path);
        // Walks up one component at a time by cutting at the last separator. If no separator is
        // left, the loop stops on a path that still does not exist. Example: for /opt/new/app with
        // only /opt present, the probe runs in /opt.
        while(!file.exists()) 
        {
            int i = file.getPath().lastIndexOf(PlatformInfo.fileSeparatorChar);
            if(i <= -1)
                break;
            file = new File(file.getPath().substring(0, i));
        }
        // Recorded before mkdirs, so a directory this method had to create is deleted again after
        // the probe.
        boolean existed = file.exists();
        try
        {
            file.mkdirs();
        }
        catch(Exception exception)
        {
            try
            {
                file.mkdir();
            }
            catch(Exception exception1) { }
        }
        try
        {
            int j = 1;
            File testFile;
            // Picks the first free probe name: test, then test1, test2 and so on, because j is
            // incremented before the update builds the name from j - 1.
            for(testFile = new File((new StringBuffer()).append(file.getPath()).append(PlatformInfo.fileSeparatorChar).append("test").toString()); testFile.exists(); testFile = new File((new StringBuffer()).append(file.getPath()).append(PlatformInfo.fileSeparatorChar).append("test").append(j - 1).toString()))
                j++;

            FileOutputStream fileoutputstream = new FileOutputStream(testFile);
            PrintStream printstream = new PrintStream(fileoutputstream);
            printstream.println("I can write here!");
            printstream.close();
            fileoutputstream.close();
            testFile.delete();
            if(!existed)
                file.delete();
            return true;
        }
        catch(Exception exception2)
        {
            // Any exception, including failure to open the probe file, means not writable.
            return false;
        }
    }

    public static InstallDirectory createInstallDirectory(Installer installer, final File file)
    {
        // The destination is computed from the captured file at each call: empty for null, the
        // absolute path for a directory, and otherwise the parent plus a trailing separator, so
        // /opt/app/readme.txt gives /opt/app/.
        InstallDirectory installdirectory = new InstallDirectory() {

            public String getDestinationPath()
            {
                String path = "";
                if(file != null)
                    if(file.isDirectory())
                        path = file.getAbsolutePath();
                    else
                        path = (new StringBuffer()).append(file.getParent()).append(File.separator).toString();
                return path;
            }
        }
;
        installdirectory.setInstaller(installer);
        // file must not be null here, since its name is read immediately; for the example above,
        // the destination name is readme.txt.
        installdirectory.setDestinationName(file.getName());
        return installdirectory;
    }

    /**
     * Creates missing ancestors by recursing on the parent before calling mkdir, so directories
     * are made top-down. Returns false if any mkdir fails. Being static synchronized, all callers
     * are serialized on the class. Ancestor calls always pass skipLogging as false, so only the
     * directory the caller named can be left out of the uninstall log.
     */
    public static synchronized boolean createDirectory(File file, InstallComponent installcomponent, boolean logCreation, boolean entryFlag, 
            boolean inheritedFlag, boolean entryState, boolean skipLogging, long timestamp)
        throws Exception
    {
        if(!file.exists())
        {
            File directory = new File(InstallerFile.resolvePath(file));
            String parent = directory.getParent();
            // On Windows a parent such as C: becomes C:\, because a bare drive letter names the
            // drive's current directory, not its root.
            if(PlatformInfo.isWindowsFamily && parent.endsWith(":"))
                parent = (new StringBuffer()).append(parent).append(File.separator).toString();
            if(createDirectory(new File(parent), installcomponent, logCreation, entryFlag, inheritedFlag, entryState, false, timestamp))
            {
                if(!directory.mkdir())
                    return false;
                // An entry is logged only when there is a component, logging was requested and
                // this call is not skipping it.
                if(installcomponent != null && logCreation && !skipLogging)
                    UninstallLog.getInstance().addEntry(new DirectoryLogEntry(installcomponent, directory.getAbsolutePath(), entryState, entryFlag));
                if(directory.exists() && timestamp != -1L)
                    setFileTimestamp(directory, timestamp);
            }
            else
                return false;
            return true;
        }
        // An existing path succeeds only if it is a directory; an existing regular file stops the
        // whole chain with an exception.
        if(file.isDirectory())
            return true;
        else
            throw new Exception((new StringBuffer()).append("Cannot replace existing file \"").append(InstallerFile.resolvePath(file)).append("\" with a directory").toString());
    }

    /**
     * Drops the milliseconds, so 12345 becomes 12000; negative values round toward zero.
     */
    public static long truncateToSecond(long millis)
    {
        return millis / 1000L * 1000L;
    }

    /**
     * Reads a base-16 string, so 1a gives 26; null or non-hex input gives -1.
     */
    public static long parseHexTime(String hex)
    {
        long time = -1L;
        if(hex != null)
            try
            {
                time = Long.parseLong(hex, 16);
            }
            catch(NumberFormatException numberformatexception)
            {
                time = -1L;
            }
        return time;
    }

    public static long getEntryTime(ZipEntry zipentry)
    {
        long time = -1L;
        // Extra-field bytes, when present, are decoded with the platform charset and read as a hex
        // time, so non-hex extra data yields -1 instead of the entry's stored time.
        byte extra[] = zipentry.getExtra();
        if(extra != null)
            time = parseHexTime(new String(extra));
        else
            time = zipentry.getTime();
        return time;
    }

    /**
     * Does nothing when setLastModified is unavailable or timestamp is -1. Failures are printed, not
     * thrown.
     */
    public static void setFileTimestamp(File file, long timestamp)
    {
        if(setLastModifiedMethod != null && timestamp != -1L)
            try
            {
                // Reflection unwraps the Long to the long parameter.
                setLastModifiedMethod.invoke(file, new Object[] {
                    new Long(timestamp)
                });
            }
            catch(Throwable throwable)
            {
                System.err.println("InstallerUtil: exception occurred setting timestamp");
                throwable.printStackTrace();
            }
    }

    /**
     * Public and mutable; null means the lookup failed, and setFileTimestamp then does nothing.
     */
    public static Method setLastModifiedMethod = null;

    /**
     * Runs once, when the class is loaded.
     */
    static 
    {
        try
        {
            setLastModifiedMethod = File.class.getMethod("setLastModified", new Class[] {
                java.lang.Long.TYPE
            });
        }
        catch(Throwable throwable)
        {
            System.err.println("InstallerUtil: File.setLastModified not supported by current JVM");
            setLastModifiedMethod = null;
        }
    }
}
