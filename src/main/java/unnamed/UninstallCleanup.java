/*
 * Removes a list of installed paths at uninstall time. cleanUp sorts the list so sub-paths precede
 * their directories, then picks a platform strategy. On Unix-like systems and Mac OS X, paths are
 * deleted from Java and a shell script is started that repeats the removal without being waited
 * for. On Windows, a list file is written and a copied remove.exe is started with it. Classic Mac
 * OS and all other cases delete directly. Except on classic Mac OS, files that survive deletion
 * are marked with File.deleteOnExit, looked up by reflection. Any failure ends the JVM after a
 * ten-second countdown.
 */
package unnamed;

import com.zerog.ia.installer.actions.ASCIIFileManipulator;
import com.zerog.ia.installer.actions.CopyFile;
import com.zerog.ia.platform.Sys;
import com.zerog.util.nativelib.macos.MacFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class UninstallCleanup
{

    public static void cleanUp(String paths[])
    {
        // The comparator negates compareTo, giving descending order. A path therefore follows its
        // longer sub-paths: /opt/app/bin/x, then /opt/app/bin, then /opt/app, so directories are
        // emptied before they are removed.
        sortReverse(paths);
        System.err.println("cleanUp()");
        try
        {
            // Every platform branch requires isActive() to be false; when it is true, cleanUpOther
            // runs on any platform. Mac OS X is tested after classic Mac OS and before the general
            // Unix case, but uses the same Unix routine.
            if(PlatformInfo.isWindowsFamily && !PlatformInfo.isActive())
            {
                System.err.println("calling cleanUpWin32()");
                cleanUpWin32(paths);
            } else
            if(PlatformInfo.isMacOS && !PlatformInfo.isActive())
            {
                System.err.println("calling cleanUpMacOS()");
                cleanUpMacOS(paths);
            } else
            if(PlatformInfo.isMacOSX && !PlatformInfo.isActive())
            {
                System.err.println("calling cleanUpMacOSX()");
                cleanUpUnix(paths);
            } else
            if(PlatformInfo.isUnixLike && !PlatformInfo.isActive())
            {
                System.err.println("calling cleanUpUNIX()");
                cleanUpUnix(paths);
            } else
            {
                System.err.println("calling cleanUpOther()");
                cleanUpOther(paths);
            }
        }
        catch(Throwable throwable)
        {
            System.err.println("A Fatal Uninstall Exception has occurred during cleanup");
            throwable.printStackTrace();
            System.err.println();
            System.err.println("Your mission if you choose to accept it is to record debug information now.");
            System.err.println("This uninstaller will self-destruct in 10 seconds.");
            // Sleeps in ten one-second steps before System.exit; an interrupt only cuts the
            // current second short.
            for(int i = 10; i > 0; i--)
            {
                System.err.print((new StringBuffer()).append(i).append("... ").toString());
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException interruptedexception) { }
            }

            System.err.println();
            System.err.println("...BOOM!");
            System.exit(-1);
        }
    }

    private static void sortReverse(String paths[])
    {
        PlatformInfo.sortWithComparator(paths, 0, paths.length - 1, new Comparer() {

            public int compare(Object obj, Object obj1)
            {
                return -((String)obj).compareTo((String)obj1);
            }

        }
);
    }

    // Escapes single quotes so the value stays one single-quoted shell word
    private static String quoteForShell(String s)
    {
        if(s == null)
            return s;
        // Example: it's becomes it'\''s, which inside the surrounding quotes closes the quote,
        // adds an escaped quote and reopens it. The backslashes are doubled because replaceAll
        // treats backslash as an escape in the replacement. null is returned as is.
        return s.replaceAll("'", "'\\\\''");
    }

    private static void cleanUpUnix(String paths[])
        throws Exception
    {
        // The script's path is in the temp directory; the script's last line deletes this same
        // file.
        String scriptPath = InstallerFile.resolvePath(TempDirectory.get().uniqueFile("ia_remove.sh"));
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("echo 'Uninstaller Native Support Begin...'\n");
        stringbuffer.append((new StringBuffer()).append("cd '").append(quoteForShell(String.valueOf(TempDirectory.get()))).append("'\n").toString());
        // Except on Mac OS X, the script waits nine seconds before its first removal, while this
        // JVM continues and exits.
        if(!PlatformInfo.isMacOSX)
            stringbuffer.append("sleep 9\n");
        File file = null;
        Method method = getDeleteOnExitMethod();
        for(int i = 0; i < paths.length; i++)
        {
            logDebug((new StringBuffer()).append("cleanUpUnix: File[").append(i).append("]: ").append(paths[i]).toString());
            // Names containing ia_remove.sh., install.log or install.u.log, in any case, are not
            // deleted from Java. They still get script lines below, so only the script removes
            // them.
            if(paths[i] != null && paths[i].toLowerCase().indexOf("ia_remove.sh.") == -1 && paths[i].toLowerCase().indexOf("install.log") == -1 && paths[i].toLowerCase().indexOf("install.u.log") == -1)
            {
                file = new File(paths[i]);
                logDebug((new StringBuffer()).append("    - (java path): ").append(file.getAbsolutePath()).toString());
                file.delete();
                // A path still present after delete is registered with deleteOnExit.
                if(method != null && file.exists())
                {
                    method.invoke(file);
                    logDebug("    - MARKED for deletion on exit");
                } else
                if(!file.exists())
                    logDebug("    - !! deleted !!");
            } else
            {
                logDebug((new StringBuffer()).append("    - ignoring: ").append(paths[i]).toString());
                if(paths[i] != null)
                    file = new File(paths[i]);
            }
            // Decided after the delete attempt. A path still present as a regular file gets rm -f;
            // everything else gets rmdir, preceded on Mac OS X by removal of the folder's
            // .DS_Store, since that Finder file would keep rmdir from succeeding.
            if(file.isFile())
            {
                stringbuffer.append((new StringBuffer()).append("    rm -f '").append(quoteForShell(paths[i])).append("'\n").toString());
            } else
            {
                if(PlatformInfo.isMacOSX)
                {
                    String dsStorePath = PlatformInfo.collapseSeparators((new StringBuffer()).append(paths[i]).append("/.DS_Store").toString());
                    stringbuffer.append((new StringBuffer()).append("    rm -f '").append(quoteForShell(dsStorePath)).append("'\n").toString());
                }
                stringbuffer.append((new StringBuffer()).append("    rmdir '").append(quoteForShell(paths[i])).append("'\n").toString());
            }
        }

        stringbuffer.append("echo '...Uninstaller Native Support is complete.'\n");
        // The final command removes the script itself.
        stringbuffer.append("rm -f '").append(quoteForShell(scriptPath)).append("'\n");
        String script = stringbuffer.toString();
        // On Mac OS X the script is written as UTF-8, falling back to the default encoding if UTF8
        // is unsupported.
        if(PlatformInfo.isMacOSX)
        {
            FileOutputStream fileoutputstream = new FileOutputStream(scriptPath);
            try
            {
                fileoutputstream.write(script.getBytes("UTF8"));
            }
            catch(UnsupportedEncodingException unsupportedencodingexception)
            {
                fileoutputstream.write(script.getBytes());
            }
            fileoutputstream.close();
        } else
        {
            (new ASCIIFileManipulator()).a(null, scriptPath, script, null, false, null);
        }
        logDebug((new StringBuffer()).append("\nUninstaller: native helper shell script:\n    ").append(scriptPath).append("\n\n").append(script).toString());
        // Flushes pending output before the helper process is started.
        System.err.flush();
        System.out.flush();
        // Running through /bin/sh means the script needs no execute permission. start returns at
        // once; nothing waits for the script. Its output is discarded, so that it can still write
        // (and go on to remove itself) after this JVM has exited.
        new ProcessBuilder(new String[] {
            "/bin/sh", scriptPath
        }).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    private static void cleanUpWin32(String paths[])
        throws Exception
    {
        String sysTempDir = TempDirectory.get().toString();
        File cleanupDir = new InstallerFile(sysTempDir, ".cleanup.tmp");
        InstallerFile removeExe = new InstallerFile(PlatformInfo.getResourceDir(), "remove.exe");
        File removeExeCopy = new InstallerFile(cleanupDir, "remove.exe");
        // The helper runs from a copy in .cleanup.tmp under the temp directory. Failing to create
        // that directory throws an IOException, which cleanUp turns into the countdown and exit.
        if(!cleanupDir.exists() && !cleanupDir.mkdirs())
        {
            System.err.println("Error while attempting to create temp directory hierarchy");
            System.err.println((new StringBuffer()).append("    :    tempDir = ").append(cleanupDir).toString());
            System.err.println((new StringBuffer()).append("    :            = ").append(InstallerFile.resolvePath(cleanupDir)).toString());
            System.err.println((new StringBuffer()).append("    : sysTempDir = ").append(sysTempDir).toString());
            throw new IOException((new StringBuffer()).append("Could not create cleanup dir ").append(cleanupDir).toString());
        }
        try
        {
            String baseName = "remove.exe".substring(0, "remove.exe".lastIndexOf(".exe"));
            // If an earlier copy exists and cannot be deleted, the names remove1, remove2 and so
            // on are tried until one is free or deletable. These alternatives carry no .exe
            // extension, because baseName is remove.
            for(int i = 1; removeExeCopy.exists() && !removeExeCopy.delete(); removeExeCopy = new InstallerFile(cleanupDir, (new StringBuffer()).append(baseName).append(i++).toString())) { }
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
        CopyFile.a(removeExe, removeExeCopy);
        String args[] = new String[paths.length];
        Method method = getDeleteOnExitMethod();
        for(int j = 0; j < paths.length; j++)
        {
            logDebug((new StringBuffer()).append("cleanUpWin32: File[").append(j).append("]: ").append(paths[j]).toString());
            // Paths mentioning remove.exe are not deleted from Java. Like every path, including
            // null ones, they still get a nameN=path line for the helper.
            if(paths[j] != null && paths[j].toLowerCase().indexOf("remove.exe") == -1)
            {
                File file = new File(paths[j]);
                if(file.exists())
                {
                    logDebug((new StringBuffer()).append("    - (java path): ").append(file.getAbsolutePath()).toString());
                    file.delete();
                    if(method != null && file.exists())
                    {
                        method.invoke(file);
                        logDebug("    - MARKED for deletion on exit");
                    } else
                    if(!file.exists())
                        logDebug("    - !! deleted !!");
                } else
                {
                    logDebug((new StringBuffer()).append("    - ").append(paths[j]).append(": does not exist").toString());
                }
            } else
            {
                logDebug((new StringBuffer()).append("    - ignoring: ").append(paths[j]).toString());
            }
            // Example: index 3 with C:\App gives name3=C:\App.
            args[j] = (new StringBuffer()).append("name").append(j).append("=").append(paths[j]).toString();
        }

        File listFile = new File(TempDirectory.get(), "removefiles.txt");
        // The list file is removefiles.txt in the temp directory, with one entry per line and \n
        // endings.
        PrintStream printstream = new PrintStream(new FileOutputStream(listFile));
        if(printstream != null)
        {
            System.err.println();
            for(int k = 0; k < args.length; k++)
            {
                logDebug((new StringBuffer()).append("remove.exe: ").append(args[k]).toString());
                printstream.print(args[k]);
                printstream.print("\n");
            }

            // The path list is replaced by four arguments: numfiles, counting every path including
            // ignored ones; filepath, naming the list file; and the two fixed values set next.
            args = new String[4];
            args[0] = (new StringBuffer()).append("numfiles=").append(paths.length).toString();
            args[1] = (new StringBuffer()).append("filepath=").append(listFile.getPath()).toString();
            printstream.flush();
            printstream.close();
        }
        args[args.length - 2] = "delay=5";
        args[args.length - 1] = "loops=5";
        System.err.flush();
        System.out.flush();
        Sys.startProcess(new InstallerFile(removeExeCopy), args, TempDirectory.get().toString(), false);
    }

    /**
     * Classic Mac OS path: uses MacFile instead of File, falls back to the trash rather than
     * deleteOnExit, and lets exceptions propagate to cleanUp.
     */
    private static void cleanUpMacOS(String paths[])
        throws Exception
    {
        for(int i = 0; i < paths.length; i++)
        {
            MacFile macfile = new MacFile(paths[i]);
            if(macfile.exists())
            {
                macfile.delete();
                // anything still present except a non-empty directory goes to the trash
                if(macfile.exists() && !(macfile.isDirectory() && (!macfile.isDirectory() || macfile.list().length != 0)))
                    macfile.moveToTrash();
            }
        }

    }

    /**
     * Used for every other case: a file left in place after delete is marked with deleteOnExit,
     * and failure of that call is ignored. A null path makes new File throw, which reaches
     * cleanUp.
     */
    private static void cleanUpOther(String paths[])
        throws Exception
    {
        for(int i = 0; i < paths.length; i++)
        {
            File file = new File(paths[i]);
            if(file.exists())
            {
                file.delete();
                if(getDeleteOnExitMethod() != null && file.exists())
                    try
                    {
                        getDeleteOnExitMethod().invoke(file);
                    }
                    catch(Throwable throwable) { }
            }
        }

    }

    /**
     * Looked up again on every call. Returns null when File has no deleteOnExit or access is
     * denied, logging the reason in debug mode.
     */
    private static Method getDeleteOnExitMethod()
    {
        Method method = null;
        try
        {
            method = File.class.getMethod("deleteOnExit", new Class[0]);
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            logDebug((new StringBuffer()).append("File.deleteOnExit not supported by current JVM: ").append(nosuchmethodexception).toString());
        }
        catch(SecurityException securityexception)
        {
            logDebug((new StringBuffer()).append("File.deleteOnExit not supported by current JVM: ").append(securityexception).toString());
        }
        return method;
    }

    private static void logDebug(String s)
    {
        // Prints only when the lax.debug.all system property equals true exactly, compared
        // case-sensitively.
        if(System.getProperty("lax.debug.all", "").equals("true"))
            System.err.println(s);
    }
}
