package unnamed;

import com.zerog.ia.installer.util.Preferences;
import com.zerog.ia.installer.util.VariableManager;
import com.zerog.ia.installer.util.ZGPathManager;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZeroGUtil {
    public static boolean verbose = false;
    public static boolean unusedFlag1 = false;
    public static int platformFlags = 1;
    public static final String fileSeparator = System.getProperty("file.separator");
    public static final char fileSeparatorChar = fileSeparator.charAt(0);
    public static final String pathSeparator = System.getProperty("path.separator");
    public static final String osName = System.getProperty("os.name");
    public static final String javaVersion = System.getProperty("java.version");
    public static String classPath;
    private static final String[] classPathDirs;
    private static Vector cachedVector = new Vector();
    public static String cachedPath;
    public static String fallbackPath;
    public static Hashtable dirCache = new Hashtable(20, (float) 0.8);
    public static final String[] unixOsNames = {"unix", "irix", "bsd", "aix", "dg/ux", "dgux", "linux", "machten",
            "nextstep", "rhapsody", "hp-ux", "hpux", "sunos", "solaris", "mac os x"};
    public static int archType;
    public static final int osType;
    public static final int osFamilyType;
    public static final boolean isWindows95;
    public static final boolean isWindows98;
    public static final boolean isWindowsNT;
    public static final boolean isWindows2000;
    public static final boolean isWindowsME;
    public static final boolean isWindowsXP;
    public static final boolean isMacOS;
    public static final boolean isMacOSX;
    public static final boolean isOS2;
    public static final boolean isSolaris;
    public static final boolean isSunOS;
    public static final boolean isSunOS4;
    public static final boolean isHPUX;
    public static final boolean isLinux;
    public static final boolean isAIX;
    public static final boolean isIRIX;
    public static final boolean isDGUX;
    public static final boolean isTru64;
    public static final boolean isFreeBSD;
    public static final boolean isRhapsody;
    public static final boolean isMacOSXPlatform;
    public static final boolean isWindowsFamily;
    public static final boolean isUnixLike;
    public static final boolean isWindowsNTBased;
    public static final boolean isWindows9x;
    public static int vendorType;
    public static boolean isSunVendor;
    public static boolean isMicrosoftVendor;
    public static int compilerType;
    public static boolean hasSunJavac;
    public static boolean hasNoCompiler;
    public static boolean usesMacArgEscaping;
    public static boolean isJava2;
    public static boolean isJavaPlus;
    public static boolean isJava1;
    public static int unusedCounter = 0;
    public static final boolean supportsJava117 = javaVersion.compareTo("1.1.7") >= 0;
    public static boolean useTrailingSeparator = false;
    public static Boolean cachedResult = null;
    public static byte[] copyBuffer = new byte[131072];
    public static boolean unusedFlag6 = false;
    public static boolean enabledFlag = true;
    public static final String defaultEncoding;
    private static final boolean runningAsRoot;
    private static boolean authIconPresent;
    public static boolean debugLogging;
    private static ZeroGZipFileStore dataZip;
    private static String preinstallerZipName;
    public static boolean active;
    private static String appBundlePath;
    private static String startupDiskName;
    public static char[] hexDigits;
    private static String startDirectory;
    private static File resourceDir;

    static {
        int wosType;
        int wosFamilyType;
        boolean isw95 = false;
        boolean isw98 = false;
        boolean iswnt = false;
        boolean isw2000 = false;
        boolean iswme = false;
        boolean iswxp = false;
        boolean ismac = false;
        boolean ismacosx = false;
        boolean isos2 = false;
        boolean issolaris = false;
        boolean issunos = false;
        boolean issunos4 = false;
        boolean ishpux = false;
        boolean islinux = false;
        boolean isaix = false;
        boolean isirix = false;
        boolean isdgux = false;
        boolean istru64 = false;
        boolean isfreebsd = false;
        boolean isrhapsody = false;
        boolean ismacosxplatform = false;
        boolean iswinfamily = false;
        boolean iswinntbased = false;
        boolean isw9x = false;
        boolean isunixlike = false;
        String lcOsName = osName.toLowerCase();
        String lcVendor = System.getProperty("java.vendor").toLowerCase();
        String lcOsVers = System.getProperty("os.version").toLowerCase();
        if (lcOsName.equals("windows 95")) {
            wosType = 1;
            isw95 = true;
        } else if (lcOsName.equals("windows 98")) {
            wosType = 16;
            isw98 = true;
        } else if (lcOsName.equals("windows me")) {
            wosType = 22;
            iswme = true;
        } else if (lcOsName.equals("windows xp")) {
            wosType = 23;
            iswxp = true;
        } else if (lcOsName.indexOf("windows") > -1 && lcOsName.indexOf("2000") > -1) {
            wosType = 17;
            isw2000 = true;
        } else if (lcOsName.equals("windows nt")) {
            wosType = 2;
            iswnt = true;
        } else if (lcOsName.equals("macos") || (lcOsName.equals("mac os") && (lcOsVers.charAt(0) <= '9' && lcOsVers.charAt(0) >= '7'))) {
            wosType = 3;
            ismac = true;
        } else if (lcOsName.equals("mac os x")) {
            wosType = 20;
            ismacosx = true;
            ismacosxplatform = true;
        } else if (lcOsName.indexOf("solaris") >= 0) {
            wosType = 4;
            issolaris = true;
            issunos = true;
        } else if (lcOsName.indexOf("sun") >= 0) {
            if (lcOsVers.charAt(0) == '4') {
                wosType = 8;
                issunos4 = true;
            } else {
                wosType = 4;
                issolaris = true;
                issunos = true;
            }
        } else if (lcOsName.indexOf("hp") >= 0) {
            wosType = 9;
            ishpux = true;
        } else if (lcOsName.indexOf("freebsd") >= 0) {
            wosType = 21;
            isfreebsd = true;
        } else if (lcOsName.indexOf("linux") >= 0) {
            wosType = 10;
            islinux = true;
        } else if (lcOsName.indexOf("aix") >= 0) {
            wosType = 11;
            isaix = true;
        } else if (lcOsName.indexOf("irix") >= 0) {
            wosType = 12;
            isirix = true;
        } else if (lcOsName.indexOf("dg") >= 0) // test for both dg/ux and dgux
        {
            wosType = 13;
            isdgux = true;
        } else if (lcOsName.indexOf("compaq") > -1 && lcOsName.indexOf("unix") > -1) {
            wosType = 18;
            istru64 = true;
        } else if (lcOsName.indexOf("rhapsody") > -1) {
            wosType = 19;
            isrhapsody = true;
        } else if (lcOsName.equals("os/2")) {
            wosType = 5;
            isos2 = true;
        } else {
            wosType = 0;
        }
        if (isw95 || iswnt || isw98 || isw2000 || iswme || iswxp) {
            wosFamilyType = 6;
            iswinfamily = true;
            if (iswnt || isw2000 || iswxp) {
                iswinntbased = true;
            } else if (isw95 || isw98 || iswme) {
                isw9x = true;
            }
        } else if (issunos || issunos4 || islinux || isaix || isirix || istru64 || isdgux || ishpux || isfreebsd
                || isrhapsody || ismacosxplatform) {
            wosFamilyType = 7;
            isunixlike = true;
        } else if (ismac) {
            wosFamilyType = 14;
        } else {
            // Anything not recognized is treated as Unix
            isunixlike = true;
            wosFamilyType = 7;
        }
        osType = wosType;
        osFamilyType = wosFamilyType;
        isWindows95 = isw95;
        isWindows98 = isw98;
        isWindowsNT = iswnt;
        isWindows2000 = isw2000;
        isWindowsME = iswme;
        isWindowsXP = iswxp;
        isMacOS = ismac;
        isMacOSX = ismacosx;
        isOS2 = isos2;
        isSolaris = issolaris;
        isSunOS = issunos;
        isSunOS4 = issunos4;
        isHPUX = ishpux;
        isLinux = islinux;
        isAIX = isaix;
        isIRIX = isirix;
        isDGUX = isdgux;
        isTru64 = istru64;
        isFreeBSD = isfreebsd;
        isRhapsody = isrhapsody;
        isMacOSXPlatform = ismacosxplatform;
        isWindowsFamily = iswinfamily;
        isUnixLike = isunixlike;
        isWindowsNTBased = iswinntbased;
        isWindows9x = isw9x;

        if (isMacOS && javaVersion.equals("1.1.3")) {
            usesMacArgEscaping = true;
        } else {
            usesMacArgEscaping = false;
        }

        if (javaVersion.startsWith("1.2")
                || javaVersion.startsWith("1.3")
                || javaVersion.startsWith("1.4")
                || javaVersion.startsWith("1.5")
                || javaVersion.startsWith("2.0")) {
            isJava2 = true;
            if (javaVersion.startsWith("1.2") || javaVersion.startsWith("1.3.0") || javaVersion.equals("1.3")) {
                isJavaPlus = false;
            } else if (isMacOSX && "10.0".equals(System.getProperty("os.version"))) {
                isJavaPlus = false;
            } else {
                isJavaPlus = true;
            }
            isJava1 = false;
        } else if ((javaVersion.indexOf("1.2") != -1 && javaVersion.indexOf("1.1.2") == -1)
                || (javaVersion.indexOf("1.3") != -1 && javaVersion.indexOf("1.1.3") == -1)
                || (javaVersion.indexOf("1.4") != -1 && javaVersion.indexOf("1.1.4") == -1)
                || (javaVersion.indexOf("1.5") != -1 && javaVersion.indexOf("1.1.5") == -1)
                || (javaVersion.indexOf("2.0") != -1 && javaVersion.indexOf("1.1.2.0") == -1)) {
            isJava2 = true;
            if (javaVersion.indexOf("1.2") != -1 || javaVersion.indexOf("1.3.0") != -1 || javaVersion.equals("1.3")) {
                isJavaPlus = false;
            } else if (isMacOSX && "10.0".equals(System.getProperty("os.version"))) {
                isJavaPlus = false;
            } else {
                isJavaPlus = true;
            }
            isJava1 = false;
        } else {
            isJava2 = false;
            isJavaPlus = false;
            isJava1 = true;
        }
        if (lcVendor.indexOf("sun") != -1 || lcVendor.indexOf("symantec") != -1) {
            vendorType = 1;
            isSunVendor = true;
            isMicrosoftVendor = false;
        } else if (lcVendor.indexOf("microsoft") != -1) {
            vendorType = 2;
            isSunVendor = false;
            isMicrosoftVendor = true;
        } else {
            vendorType = 0;
            isSunVendor = false;
            isMicrosoftVendor = false;
        }
        String osArchName = System.getProperty("os.arch");
        if (osArchName.equals("x86")) {
            archType = 1;
        } else if (osArchName.equals("alpha")) {
            archType = 3;
        } else if (osArchName.equalsIgnoreCase("powerpc") || osArchName.equalsIgnoreCase("ppc")) {
            archType = 2;
        } else if (osArchName.equalsIgnoreCase("sparc")) {
            archType = 6;
        } else if (osArchName.equalsIgnoreCase("mips")) {
            archType = 4;
        } else if (osArchName.equalsIgnoreCase("pa-risc")) {
            archType = 7;
        } else if (osArchName.equalsIgnoreCase("power")) {
            archType = 8;
        } else {
            archType = 0;
        }
        boolean hasSunJavaCompiler = false;
        try {
            Class.forName("sun.tools.javac.Main");
            hasSunJavaCompiler = true;
        } catch (Throwable javacNotFound) {
            hasSunJavaCompiler = false;
        }
        if (hasSunJavaCompiler) {
            compilerType = 1;
            hasSunJavac = true;
            hasNoCompiler = false;
        } else {
            compilerType = 2;
            hasSunJavac = false;
            hasNoCompiler = true;
        }
        useTrailingSeparator = (javaVersion.compareTo("1.1.6") >= 0) && isWindowsFamily;

        byte[] testBytes = {8, 4, 77};
        String encoding = "UTF8";
        try {
            new String(testBytes, "UTF8");
        } catch (Exception e) {
            encoding = "8859_1";
        }
        defaultEncoding = encoding;
        debugLogging = System.getProperty("lax.debug.all", "").equals("true");
        runningAsRoot = "root".equals(System.getProperty("user.name").toLowerCase());
        if (debugLogging && runningAsRoot) {
            System.err.println("Installer: Running authenticated");
        }
        if (isMacOSX && runningAsRoot) {
            String bundlePath = getAppBundlePath();
            authIconPresent = (new File(bundlePath, "Contents/Resources/Authenticator.icns")).exists();
            String userHome = System.getProperty("user.home");
            if (userHome == null || userHome.indexOf("root") != -1) {
                System.err.println("Properties file for authenticator not read as user is truly \"root\"");
            } else {
                File authProps = new File("/tmp/.authenticator.properties.99");
                File candidateAuthProps = authProps;
                int i = 98;
                long now = System.currentTimeMillis();
                if (debugLogging) {
                    System.err.println("CurrentTime: " + now);
                }
                for (boolean searching = true; searching && i > -1; --i) {
                    authProps = new File("/tmp/.authenticator.properties." + i);
                    if (now - authProps.lastModified() < 60000L) {
                        if (debugLogging) {
                            System.err.println("Diff: " + (now - authProps.lastModified()));
                        }
                        searching = false;
                    } else {
                        if (now - authProps.lastModified() < now - candidateAuthProps.lastModified()) {
                            if (debugLogging) {
                                System.err.println("Best match updated: " + authProps.getPath());
                            }
                            candidateAuthProps = authProps;
                        }
                    }
                }
                if (i == 0) {
                    authProps = candidateAuthProps;
                }
                if (authProps.exists()) {
                    try {
                        // /tmp is open to every user: only a file of root's or of the user's own is read.
                        String owner = Files.getOwner(authProps.toPath(), LinkOption.NOFOLLOW_LINKS).getName();
                        if (!owner.equals("root") && !owner.equals(Files.getOwner(new File(userHome).toPath()).getName())) {
                            throw new IOException("Owned by " + owner);
                        }
                        FileInputStream in = new FileInputStream(authProps);
                        Properties rawAuthProps = new Properties();
                        Hashtable sysProps = System.getProperties();
                        rawAuthProps.load(in);
                        System.err.println("Properties for authenticated installer loaded!");
                        String userName = rawAuthProps.getProperty("ia.authenticator.user.name", null);
                        if (userName != null) {
                            sysProps.put("user.name", userName);
                            if (debugLogging) System.err.println("user.name: " + System.getProperty("user.name"));
                        }
                        String userHomeAuth = rawAuthProps.getProperty("ia.authenticator.user.home", null);
                        if (userHomeAuth != null) {
                            sysProps.put("user.home", userHomeAuth);
                            if (debugLogging) System.err.println("user.home: " + System.getProperty("user.home"));
                        }
                        String userGroup = rawAuthProps.getProperty("ia.authenticator.user.group", null);
                        if (userGroup != null) {
                            sysProps.put("user.group", userGroup);
                            if (debugLogging) System.err.println("user.group: " + System.getProperty("user.group"));
                        }
                        String adminGroup = rawAuthProps.getProperty("ia.authenticator.admin.group", null);
                        if (adminGroup != null) {
                            sysProps.put("admin.group", adminGroup);
                            if (debugLogging) System.err.println("admin.group: " + System.getProperty("admin.group"));
                        }
                        if (!debugLogging) {
                            authProps.delete();
                        }
                    } catch (IOException e) {
                        System.err.println("Unable to read authenticator properties");
                    }
                } else {
                    System.err.println("Unable to find authenticator properties");
                }
            }
        }
        if (System.getProperty("file.separator").length() != 1) {
            System.err.println("ZGUtil: ASSERTION FAILED: file.separator is longer than one char.");
        }
        String cp = "";
        StringTokenizer pathTokens = new StringTokenizer(
                System.getProperty("java.class.path"),
                pathSeparator
        );
        while (pathTokens.hasMoreElements()) {
            String thePath   =  (String) pathTokens.nextElement();
            File   classFile = new File(thePath);
            if (classFile.exists()) {
                String compPath = thePath;
                compPath = compPath.replace('\\', '/').toLowerCase();
                compPath = canonicalPath(compPath);
                if (!compPath.endsWith("lib/classes.zip")
                        && !compPath.endsWith("lib/classes.jar")
                        && !compPath.endsWith("lib/tools.jar")
                        && !compPath.endsWith("lib/dt.jar")
                        && !compPath.endsWith("lib/jaws.jar")
                        && !compPath.endsWith("lib/rt.jar")
                        && !compPath.endsWith("lib/i18n.jar")
                        && !compPath.endsWith("lib/sunrsasign.jar")
                        && !compPath.endsWith("trustlib/tclasses.zip")
                        && !compPath.endsWith("java/trustlib")
                        && !compPath.endsWith("java/classes")
                        && !compPath.endsWith("classes/classes.zip")
                        && !compPath.endsWith("ui.jar")
                        && !compPath.endsWith("classes.jar")
                        && !compPath.endsWith("ndeditors.zip")
                        && !compPath.endsWith("ndlicense.zip")
                        && !compPath.endsWith("ndmisc.zip")
                        && !compPath.endsWith("ndui.zip")
                        && !compPath.endsWith("swing.jar")
                        && !compPath.endsWith("swingall.jar")
                        && !compPath.endsWith("support.jar")
                        && !compPath.endsWith("support1.jar")
                        && !compPath.endsWith("windows.jar")
                        && !compPath.endsWith("jlf.jar")
                        && !compPath.endsWith("motif.jar")
                        && !compPath.endsWith("mac.jar")
                        && !compPath.endsWith("macos.jar")
                        && !compPath.endsWith("classes.ms.zip")
                        && !compPath.endsWith("mrjclasses.zip")
                        && !compPath.endsWith("jdkclasses.zip")
                        && !compPath.endsWith("jreclasses.zip")
                        && !compPath.endsWith("compiler.zip")
                        && !compPath.endsWith("linking.zip")
                        && !compPath.endsWith("update.jar")
                        && !compPath.endsWith("ant.jar")
                        && !compPath.endsWith("saxon.jar")
                        && !compPath.endsWith("lax.jar")
                    ) {
                    cp += thePath + pathSeparator;
                }
            }
        }
        classPath = cp.substring(0, cp.length() - 1);
        StringTokenizer tok = new StringTokenizer(classPath, pathSeparator, false);
        String dirname = null;
        File f = null;
        Vector dirs = new Vector();
        while (tok.hasMoreTokens()) {
            dirname = tok.nextToken();
            f = new File(dirname);
            if (f.exists()) {
                dirname = ZeroGFile.getCanonicalPathOf(f);
                dirname = canonicalPath(dirname);
                if (f.isDirectory()) {
                    dirs.addElement(dirname);
                }
            }
        }
        classPathDirs = new String[dirs.size()];
        dirs.copyInto(classPathDirs);
        if (isMacOS || isMacOSX || isUnixLike) {
            dirCache.put("/", new Boolean(true));
        }
        if (isMacOS) {
            platformFlags &= 0;
            platformFlags |= 1;
            try {
                Class macSharedLibrary = Class.forName("com.apple.jdirect.SharedLibrary");
                if (macSharedLibrary != null) {
                    platformFlags |= 128;
                }
            } catch (Throwable jdirectNotFound) {
            }
            try {
                Class macNativeObject = Class.forName("com.apple.NativeObject");
                if ((macNativeObject != null) && (!javaVersion.equals("1.1.8"))) {
                    platformFlags |= 16;
                }
            } catch (Throwable nativeObjectNotFound) {
            }
        }
        if (isSunOS) {
            platformFlags &= 0;
            platformFlags |= 1;
            platformFlags |= 64;
        }
        if (isWindowsFamily) {
            platformFlags &= 0;
            platformFlags |= 64;
            if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
                platformFlags |= 4;
                platformFlags |= 8;
            } else {
                platformFlags |= 1;
            }
        }
        // Walks from the working directory up to its root in the background
        Thread prewalker = new Thread() {
            public void run() {
                try {
                    File cwd = new ZeroGFile(System.getProperty("user.dir"));
                    String prewalked = null;
                    String rootPath = null;
                    boolean weWin = true;
                    while (weWin && cwd != null) {
                        if (useTrailingSeparator) {
                            prewalked = cwd.getAbsolutePath();
                            if (!prewalked.endsWith(":\\")) {
                                cwd = new File(canonicalPath(prewalked));
                            }
                        }
                        rootPath = getRootPath(cwd);
                        if (rootPath == null) {
                            weWin = false;
                        } else {
                            if (!(isMacOS && rootPath.equals("/"))) {
                                rootPath = canonicalPath(rootPath);
                            }
                            cwd = resolveExistingFile(rootPath);
                        }
                    }
                } catch (Exception e) { // Keep Quiet
                }
            }
        };
        prewalker.setPriority(Thread.MIN_PRIORITY);
        prewalker.setName("DirectoryPrewalker");
        prewalker.start();
        dataZip = null;
        preinstallerZipName = null;
        active = false;
        appBundlePath = null;
        startupDiskName = null;
        hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        startDirectory = null;
        resourceDir = null;
    }

    public static long roundToSecond(long milliseconds) {
        return 1000 * (milliseconds / 1000);
    }

    public static String formatDateTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        DateFormat instance = DateFormat.getDateTimeInstance(3, 2, new Locale("sv", "SE"));
        return instance.format(calendar.getTime());
    }

    public static String formatCalendar(Calendar calendar) {
        return formatDateTime(calendar.getTime().getTime());
    }

    public static int[] timeDifferenceParts(long start, long end) {
        // Days  index 0
        // Hours index 1
        // Min   index 2
        // Sec   index 3
        // msec  index 4

        int[] result = new int[5];

        final int MSEC_IN_DAY = 1000 * 60 * 60 * 24;
        final int MSEC_IN_HOUR = 1000 * 60 * 60;
        final int MSEC_IN_MIN = 1000 * 60;

        result[0] = (int) ((end - start) / MSEC_IN_DAY);
        result[1] = (int) ((end - start) % MSEC_IN_DAY) / MSEC_IN_HOUR;
        result[2] = (int) (((end - start) % MSEC_IN_DAY) % MSEC_IN_HOUR) / MSEC_IN_MIN;
        result[3] = (int) ((((end - start) % MSEC_IN_DAY) % MSEC_IN_HOUR) % MSEC_IN_MIN) / 1000;
        result[4] = (int) ((((end - start) % MSEC_IN_DAY) % MSEC_IN_HOUR) % MSEC_IN_MIN) % 1000;

        return result;

    }

    public static String elapsedSinceNow(Calendar calendar) {
        return elapsedBetween(calendar, Calendar.getInstance());
    }

    public static String elapsedBetween(Calendar before, Calendar after) {
        return formatDuration(timeDifferenceParts(before.getTime().getTime(), after.getTime().getTime()));
    }

    public static String formatDuration(int[] elapsed) {
        String reply = new String();

        if (elapsed[1] != 0) {
            reply += "  ".substring(("" + elapsed[1]).length());
            reply += elapsed[1] + " h";
        } else {

            reply += "      ";

        }

        if (elapsed[2] != 0) {
            if (elapsed[1] == 0 && elapsed[0] == 0) {
                reply += "  ";
            } else {
                reply += ", ";
            }
            reply += "  ".substring(("" + elapsed[2]).length());
            reply += elapsed[2] + " m";
        } else {
            reply += "      ";
        }

        if (elapsed[3] != 0) {
            if (elapsed[2] == 0 && elapsed[1] == 0 && elapsed[0] == 0) {
                reply += "  ";
            } else {
                reply += ", ";
            }
            reply += "  ".substring(("" + elapsed[3]).length());
            reply += elapsed[3] + " s";
        } else {
            reply += "      ";
        }

        if (elapsed[4] != 0) {
            if (elapsed[3] == 0 && elapsed[2] == 0 && elapsed[1] == 0 && elapsed[0] == 0) {
                reply += "  ";
            } else {
                reply += ", ";
            }
            reply += "   ".substring(("" + elapsed[4]).length());
            reply += elapsed[4] + " ms";
        }

        return reply;
    }

    public static ZipFile openZipFile(String name) throws IOException {
        String normalized = name;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(canonicalPath(normalized));
        } catch (IOException e) {
            throw new IOException("ZGUtil.openZipFile(): Couldn't open " + normalized);
        }
        return zipfile;
    }

    public static long getZipEntrySize(ZipFile ziparchive, String entryname) throws IOException {
        String normalized = stripLeadingSeparators(entryname);
        ZipEntry ziptarget = ziparchive.getEntry(normalized);
        if (ziptarget == null) {
            throw new IOException("ZGUtil.getSizeOfZipEntry: " + normalized + " is not in " + ziparchive.getName());
        }
        return ziptarget.getSize();
    }

    public static InputStream getZipEntryStream(ZipFile ziparchive, String entryname) throws IOException {
        InputStream inputstream = null;
        String normalized = stripLeadingSeparators(entryname);
        ZipEntry ziptarget = ziparchive.getEntry(normalized);
        if (ziptarget == null) {
            throw new IOException("ZGUtil.getInputStreamFromZipEntry: " + normalized + " is not in " + ziparchive.getName());
        }
        try {
            inputstream = ziparchive.getInputStream(ziptarget);
        } catch (IOException e) {
            throw new IOException("ZGUtil.getInputStreamFromZipEntry (a): couldn't get InputStream for " + ziparchive.getName() + "*" + normalized);
        }
        if (inputstream == null) {
            throw new IOException("ZGUtil.getInputStreamFromZipEntry (b): couldn't get InputStream for " + ziparchive.getName() + "*" + normalized);
        }
        return inputstream;
    }

    public static InputStream getZipResourceStream(String zipPath, String resourceName) throws IOException {
        final ZipFile ziparchive = openZipFile(zipPath);
        InputStream entryStream;
        try {
            entryStream = getZipEntryStream(ziparchive, resourceName);
        } catch (IOException e) {
            ziparchive.close();
            throw e;
        }
        return new FilterInputStream(entryStream) {
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    ziparchive.close();
                }
            }
        };
    }

    public static String locatePath(String name) {
        return locatePathWithHint(name, null);
    }

    public static synchronized String locatePathWithHint(String name, String zipPathHint) {
        boolean zipCheckedInitialCachedPath = false;
        boolean pathCheckedInitialCachedPathList = false;
        boolean zipCheckedFinalCachedPath = false;
        boolean pathCheckedFinalCachedPathList = false;
        String foundPath = null;
        if (zipPathHint != null && zipContainsEntry(zipPathHint, name)) {
            cachedPath = zipPathHint;
            return withTrailingSlash(zipPathHint, name);
        }
        if (cachedPath != null) {
            zipCheckedInitialCachedPath = true;
            if (zipContainsEntry(cachedPath, name)) {
                return withTrailingSlash(cachedPath, name);
            }
        }
        if (fallbackPath != null) {
            pathCheckedInitialCachedPathList = true;
            if (dirContains(fallbackPath, name)) {
                return withTrailingSlash(fallbackPath, name);
            }
        }
        if (!allEntriesCached()) {
            if (!zipCheckedInitialCachedPath) {
                zipCheckedFinalCachedPath = true;
                foundPath = findInArchives(name);
                if (foundPath != null) {
                    cachedPath = canonicalPath(foundPath);
                    return withTrailingSlash(cachedPath, name);
                }
            }
            if (!pathCheckedInitialCachedPathList) {
                pathCheckedFinalCachedPathList = true;
                foundPath = findInPathList(name);
                if (foundPath != null) {
                    fallbackPath = canonicalPath(foundPath);
                    return withTrailingSlash(fallbackPath, name);
                }
            }
        }
        if (!zipCheckedFinalCachedPath) {
            foundPath = findInArchives(name);
            if (foundPath != null) {
                cachedPath = canonicalPath(foundPath);
                return withTrailingSlash(cachedPath, name);
            }
        }
        if (!pathCheckedFinalCachedPathList) {
            foundPath = findInPathList(name);
            if (foundPath != null) {
                fallbackPath = canonicalPath(foundPath);
                return withTrailingSlash(fallbackPath, name);
            }
        }
        return null;
    }

    public static String canonicalPath(String path) {
        return normalizePath(path, true);
    }

    public static String normalizePath(String path, boolean collapseDrive) {
        if (path == null || path.length() == 0) return "";
        if (path.length() == 1 && (path.charAt(0) == '/' || path.charAt(0) == '\\')) {
            return path;
        } else {
            String canonical = path;
            while ((canonical.charAt(canonical.length() - 1) == '/' || canonical.charAt(canonical.length() - 1) == '\\') && canonical.length() > 1) {
                canonical = canonical.substring(0, canonical.length() - 1);
            }
            if (collapseDrive && (isWindowsFamily || isOS2) && canonical.endsWith(":")) {
                canonical += File.separator;
            }
            return canonical;
        }
    }

    public static String removeChar(String str, char charToRemove) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != charToRemove) {
                buf.append(str.charAt(i));
            }
        }
        return buf.toString();
    }

    public static String collapseSeparators(String path) {
        if (path == null || path.length() < 2) {
            return path;
        }
        if (path.indexOf("//") < 0 && path.indexOf("\\\\") < 0 && path.indexOf("/\\") < 0 && path.indexOf("\\/") < 0) {
            return path;
        }
        String prefix = "";
        if (isWindowsFamily && (path.startsWith("//") || path.startsWith("\\\\"))) {
            File test = null;
            String uncTest = path;
            while (uncTest != null && uncTest.length() > 2) {
                test = new File(uncTest);
                if (test.exists()) {
                    prefix = path.substring(0, 2);
                    path = path.substring(2);
                    break;
                }
                uncTest = test.getParent();
            }
        }
        int index = 0;
        int length = path.length();
        StringBuffer buf = new StringBuffer(length + prefix.length());
        buf.append(prefix);
        char preChar;
        for (int i = 0; i < length - 1; i++) {
            preChar = path.charAt(i);
            char postChar = path.charAt(i + 1);
            if (preChar == '/' || preChar == '\\') {
                if (postChar == '/' || postChar == '\\') {
                    int j = i + 1;
                    while (j < length && (path.charAt(j) == '/' || path.charAt(j) == '\\')) {
                        ++j;
                    }
                    buf.append(path.substring(index, i)).append(path.charAt(j - 1));
                    i = index = j;
                }
            }
        }
        if (index < length) {
            buf.append(path.substring(index));
        }
        return buf.toString();
    }

    public static String joinPath(String parent, String child) {
        if (parent == null) {
            parent = "";
        }
        String result = parent;
        if (child != null) {
            result += File.separator + child;
        }
        return collapseSeparators(result);
    }

    public static String stripLeadingSeparators(String stripstr) {
        if (stripstr == null || stripstr.length() == 0) return stripstr;
        if (stripstr.length() == 1 && (stripstr.charAt(0) == '/' || stripstr.charAt(0) == '\\')) return stripstr;
        String stripped = stripstr;
        char stripChar;
        while (((stripChar = stripped.charAt(0)) == '/' || stripChar == '\\') && stripped.length() > 1) {
            stripped = stripped.substring(1);
        }
        return stripped;
    }

    public static String withTrailingSlash(String dirName, String entryName) {
        return dirName + "/";
    }

    public static boolean allEntriesCached() {
        String pathToCheck = classPath.replace(fileSeparatorChar, '/');
        StringTokenizer st = new StringTokenizer(pathToCheck, pathSeparator, false);
        String dirname = null;
        File directory = null;
        boolean failed = false;
        while (st.hasMoreTokens()) {
            dirname = st.nextToken();
            directory = new File(dirname);
            if (directory.exists()) {
                dirname = canonicalPath(ZeroGFile.getCanonicalPathOf(directory));
                if (!dirname.equals(cachedPath) && !dirname.equals(fallbackPath)) {
                    failed = true;
                    break;
                }
            }
        }
        if (failed) {
            return false;
        } else {
            return true;
        }
    }

    public static String findInPathList(String fileToFind) {
        int length = classPathDirs.length;
        String dirname = null;
        for (int i = 0; i < length; ++i) {
            dirname = classPathDirs[i];
            if (dirContains(dirname, fileToFind)) {
                return dirname;
            }
        }
        return null;
    }

    public static boolean dirContains(String dirname, String fileToFind) {
        String dir = dirname.replace(fileSeparatorChar, '/');
        if (dir.charAt(dir.length() - 1) != '/') {
            dir += "/";
        }
        File file = new File(dir + fileToFind);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static String findInArchives(String fileToFind) {
        ZeroGZipFileStore[] zfss = ZeroGZipFileStore.getAllStores();
        for (int i = 0; i < zfss.length; ++i) {
            ZeroGZipFileStore zipfileStore = zfss[i];
            if (zipfileStore.containsEntry(fileToFind)) {
                return zipfileStore.getPath();
            }
        }
        return null;
    }

    public static boolean zipContainsEntry(String zipPath, String entryName) {
        boolean result = false;
        ZipFile ziparchive = null;
        if (zipPath != null) {
            String path = zipPath.replace(fileSeparatorChar, '/');
            try {
                ziparchive = new ZipFile(path);
                ZeroGZipFileStore zipfileStore = new ZeroGZipFileStore(ziparchive.getName());
                result = zipfileStore.containsEntry(entryName);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (ziparchive != null) {
            try {
                ziparchive.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    public static String getPreinstallerZipName() {
        if (preinstallerZipName == null) {
            preinstallerZipName = findInArchives("preinstaller.properties");
            if (preinstallerZipName == null) {
                System.err.println("*** Installer.getZipFile(): 'preinstaller.properties' not found!");
                preinstallerZipName = findInArchives("cc/manifest");
            }
            if (preinstallerZipName == null) {
                System.err.println("*** Installer.getZipFile(): 'cc/manifest' not found!");
                preinstallerZipName = findInArchives("Splash.jpg");
            }
        }
        return preinstallerZipName;
    }

    public static ZeroGZipFileStore getDataZip() {
        if (dataZip == null) {
            String thisZipFile = getPreinstallerZipName();
            ZeroGZipFileStore[] zipfileStores = ZeroGZipFileStore.getAllStores();
            for (int i = 0; i < zipfileStores.length; ++i) {
                if (zipfileStores[i].getPath().equals(thisZipFile)) {
                    dataZip = zipfileStores[i];
                }
            }
            if (dataZip != null) {
                System.err.println("ZGUtil: Data zip found in: " + thisZipFile);
            } else {
                throw new IllegalStateException("ZGUtil: Unable to find data zip: " + dataZip);
            }
        }
        return dataZip;
    }

    public static boolean isAccessible(File file) {
        return checkAccessible(file, file.getPath()) || checkAccessible(file, file.getAbsolutePath());
    }

    public static boolean checkAccessible(File file, String pathToCheck) {
        boolean listable;
        if (!isMacOS && (!file.exists() || pathToCheck.endsWith(":") && pathToCheck.length() != 2)) {
            listable = false;
        } else {
            Boolean cached = (Boolean) dirCache.get(pathToCheck);
            if (cached != null) {
                listable = cached.booleanValue();
            } else if (file.list() != null) {
                listable = true;
            } else {
                listable = false;
            }
        }
        dirCache.put(pathToCheck, new Boolean(listable));
        return listable;
    }

    public static File resolveExistingFile(String path) {
        if (useTrailingSeparator) {
            try {
                ZeroGFile theFile = new ZeroGFile(path + fileSeparatorChar);
                if (isAccessible(theFile)) {
                    return theFile;
                }
            } catch (NullPointerException npe) {
            }
        }
        try {
            ZeroGFile theFile = new ZeroGFile(path);
            if (isAccessible(theFile)) {
                return theFile;
            }
        } catch (NullPointerException npe) {
        }
        try {
            ZeroGFile theFile = new ZeroGFile(path.substring(0, path.length() - 1));
            if (isAccessible(theFile)) {
                return theFile;
            }
        } catch (NullPointerException npe) {
        } catch (StringIndexOutOfBoundsException e1) {
            File theFile = new File("/");
            if (isAccessible(theFile)) {
                return theFile;
            }
        }
        try {
            ZeroGFile theFile = new ZeroGFile(path + fileSeparatorChar);
            if (isAccessible(theFile)) {
                return theFile;
            }
        } catch (NullPointerException npe) {
        }
        return null;
    }

    public static String getRootPath(File f) {
        if (f == null) return "";
        String absPath = f.getAbsolutePath();
        int rootLength = ZeroGFile.getPathBelowRoot(f).length();
        if (rootLength == 0) return null;
        String rootPath = absPath.substring(0, absPath.length() - rootLength);
        return rootPath;
    }

    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                System.err.println("Error Closing InputStream: " + e);
                Thread.dumpStack();
            }
        }
    }

    public static InputStream getInputStream(String target) {
        return openResource(target, true);
    }

    public static InputStream openResource(String target, boolean warnWhenFailed) {
        // ANSWERS THE QUERY: "How do I load a resource?"
        InputStream in = null;
        if (target == null) {
            if (warnWhenFailed) {
                System.err.println("## ZGUtil.getInputStream: target was null or of zero (0) length!");
                Thread.dumpStack();
            }
            return null;
        }

        String resourcePath = target.trim();
        resourcePath = resourcePath.replace('\\', '/');
        resourcePath = collapseSeparators(resourcePath);
        if ((in = ClassLoader.getSystemResourceAsStream(resourcePath)) != null) {
            return in;
        } else {
            String fullPath = ZGPathManager.a().getSubstitutedFilePath(resourcePath);
            if ((isMacOS || isMacOSX || isUnixLike) && resourcePath.charAt(0) != fileSeparatorChar) {
                fullPath = fileSeparatorChar + resourcePath;
            }
            if (Beans.isDesignTime()) {
                try {
                    return new FileInputStream(fullPath);
                } catch (Exception e) {
                }
            }
            try {
                String ziptarget = resourcePath;
                String preZipTarget = null;
                try {
                    // Try this first
                    String lowerCaseTarget = ziptarget.toLowerCase();
                    int zip = lowerCaseTarget.lastIndexOf(".zip");
                    if (zip == -1) {
                        zip = lowerCaseTarget.lastIndexOf(".jar");
                    }
                    if (zip != -1) {
                        preZipTarget = ziptarget.substring(0, zip + ".zip".length());
                        if (new File(preZipTarget).exists()) {
                            in = getZipResourceStream(preZipTarget, ziptarget.substring(zip + ".zip".length()));
                        }
                    }
                } catch (Exception e) {
                    if (warnWhenFailed) {
                        System.err.println("ZGUtil.getInputStream(): resource not found in ZIP or JAR.");
                        System.err.println("    " + e);
                    }
                }
                // If the target is not found in a Zip, go the unZipped route...
                if (in == null) {
                    String zipFilePath = locatePath(resourcePath);
                    if (zipFilePath != null) {
                        if (zipFilePath.toLowerCase().endsWith(".zip/") || zipFilePath.toLowerCase().endsWith(".jar/")) {
                            in = getZipResourceStream(zipFilePath, resourcePath);
                        } else {
                            in = new FileInputStream(zipFilePath + resourcePath);
                        }
                    } else {
                        in = new FileInputStream(fullPath);
                    }
                }
            } catch (Exception e) {
                // trouble getting inputStream, try another way
                try {
                    in = new FileInputStream(fullPath);
                } catch (Exception e1) {
                }
                if (in == null) // if both tries fail
                {
                    // let the console know
                    if (warnWhenFailed) {
                        System.err.println("ZGUtil.getInputStream(): unable to load resource: ");
                        System.err.println("    " + target);
                        e.printStackTrace();
                    }
                }
            }
            return in;
        }
    }

    public static long directorySize(String dir) {
        long totalSize = 0;
        try {
            ZeroGFile theFile = new ZeroGFile(dir);
            String[] filesList = theFile.listFilePaths(true);
            for (int i = 0; i < filesList.length; i++) {
                theFile = new ZeroGFile(filesList[i]);
                totalSize += theFile.length();
            }
        } catch (FileNotFoundException e) {
        }
        return totalSize;
    }

    public static boolean isActive() {
        return active;
    }

    public static synchronized void setActive(boolean active) {
        ZeroGUtil.active = active;
    }

    public static String getAdminGroup() {
        if (isMacOSX && isRootUser()) {
            String adminGroup = System.getProperty("admin.group");
            if (adminGroup != null)
                return adminGroup;
        }
        return "admin";
    }

    public static boolean isRootUser() {
        return runningAsRoot;
    }

    public static boolean hasAuthenticatorIcon() {
        return authIconPresent;
    }

    public static String getAppBundlePath() {
        if (appBundlePath == null) {
            StringTokenizer tok = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
            while (tok.hasMoreTokens()) {
                String cp = tok.nextToken();

                int index = cp.indexOf(".app");
                if (index != -1) {
                    int lastIndex = cp.lastIndexOf(".app");
                    if (index != lastIndex) {
                        appBundlePath = cp.substring(0, index + 4);
                        break;
                    }
                }
            }
        }
        return appBundlePath;
    }

    public static String getStartupDiskName() {
        if (isMacOSX) {
            if (startupDiskName == null) {
                String startupDisk = ZeroGMacVolumes.getStartupDiskName();
                if (startupDisk == null || startupDisk.trim().equals("")) {
                    startupDiskName = "Mac OS X Startup Disk";
                } else {
                    int endIndex = startupDisk.indexOf(':');
                    if (endIndex > 0) {
                        startupDiskName = startupDisk.substring(0, endIndex);
                    } else {
                        startupDiskName = startupDisk;
                    }
                }
            }
            return startupDiskName;
        } else {
            return null;
        }
    }

    public static String buildMacChooserScript(String fileName, boolean inside) {
        String volumeName = "";
        String fileVar = "";
        String folderVar = "";
        String lastToken = "";
        StringTokenizer tokenizer = new StringTokenizer(fileName, File.separator);
        String firstToken = File.separator;
        try {
            firstToken = tokenizer.nextToken();
        } catch (Exception e) {
        }
        String pathPart = null;
        if (isMacOS) {
            // The volumeName is actually the device name
            volumeName = firstToken;
            pathPart = fileName.substring(fileName.indexOf(volumeName) + volumeName.length());
        } else if ("Volumes".equalsIgnoreCase(firstToken)) {
            volumeName = tokenizer.nextToken();
            pathPart = fileName.substring(fileName.indexOf(volumeName) + volumeName.length());
        } else if ("Network".equalsIgnoreCase(firstToken)) {
            volumeName = "Network";
            pathPart = fileName.substring(fileName.indexOf(volumeName) + volumeName.length());
        } else {
            volumeName = getStartupDiskName();
            tokenizer = new StringTokenizer(fileName, File.separator);
            pathPart = stripLeadingSeparators(fileName);
        }
        while (tokenizer.hasMoreTokens()) {
            lastToken = tokenizer.nextToken();
        }
        if (lastToken != null && !lastToken.trim().equals("")) {
            int lastLen = pathPart.lastIndexOf(lastToken);
            pathPart = lastLen > 0 ? pathPart.substring(0, lastLen) : "";
            tokenizer = new StringTokenizer(pathPart, File.separator);
            while (tokenizer.hasMoreTokens()) {
                folderVar = tokenizer.nextToken();
            }
            if (!inside || !(new File(fileName)).isDirectory()) {
                fileVar = "\"" + lastToken + "\" ";
            } else {
                folderVar = lastToken;
            }
            if (folderVar != null && !folderVar.trim().equals("")) {
                fileVar += ZeroGLocalizer.getString("ChooseFile.macInsideStr") + " \"" + folderVar + "\" ";
            }
            return fileVar + ZeroGLocalizer.getString("ChooseFile.macOnStr") + " \"" + volumeName + "\"";
        }
        return ZeroGLocalizer.getString("ChooseFile.macOnStr") + " \"" + volumeName + "\"";
    }

    public static boolean matchesOsName(String osname) {
        if (osname.equals("MacOS")) {
            osname = "Mac OS";
        }
        return osname.equals(osName);
    }

    public static void sortStrings(String[] names, int pivot, int end) {
        if (pivot >= end) {
            return;
        }
        String pivotName = names[pivot].toLowerCase();
        int a = pivot;
        int b = end;
        String temp = null;
        while (a < b) {
            while (a <= end && names[a].toLowerCase().compareTo(pivotName) <= 0) {
                ++a;
            }
            while (b >= pivot && names[b].toLowerCase().compareTo(pivotName) > 0) {
                --b;
            }
            if (a < b) {
                // Swap a and b
                temp = names[a];
                names[a] = names[b];
                names[b] = temp;
            }
        }

        // Now b is the pivot point
        int bp = b;

        // Swap pivot and b
        temp = names[pivot];
        names[pivot] = names[b];
        names[b] = temp;

        // All the stuff to the left of bp is smaller
        // All the stuff to the right of bp is bigger
        // All must be sorted

        // Recursively to the left of pivot
        sortStrings(names, pivot, bp - 1);

        // Recursively for the right of bp
        sortStrings(names, bp + 1, end);

    }

    public static void sortByKey(Object[] objects, int pivot, int end, ZeroGKeyProvider keyGetter) {
        if (pivot >= end) {
            return;
        }
        String pivotName = keyGetter.getKey(objects[pivot]).toLowerCase();
        Object temp = null;
        int a = pivot;
        int b = end;
        while (a < b) {
            while (a <= end && keyGetter.getKey(objects[a]).toLowerCase().compareTo(pivotName) <= 0) {
                ++a;
            }
            while (b >= pivot && keyGetter.getKey(objects[b]).toLowerCase().compareTo(pivotName) > 0) {
                --b;
            }
            if (a < b) {
                temp = objects[a];
                objects[a] = objects[b];
                objects[b] = temp;
            }
        }
        int bp = b;
        temp = objects[pivot];
        objects[pivot] = objects[b];
        objects[b] = temp;
        sortByKey(objects, pivot, bp - 1, keyGetter);
        sortByKey(objects, bp + 1, end, keyGetter);
    }

    public static void sortWithComparator(Object[] objects, int pivot, int end, ZeroGComparator comparator) {
        if (pivot >= end) {
            return;
        }
        Object temp = null;
        Object pivotObject = objects[pivot];
        int a = pivot;
        int b = end;
        while (a < b) {
            while (a <= end && comparator.compare(objects[a], pivotObject) <= 0) {
                ++a;
            }
            while (b >= pivot && comparator.compare(objects[b], pivotObject) > 0) {
                --b;
            }
            if (a < b) {
                temp = objects[a];
                objects[a] = objects[b];
                objects[b] = temp;
            }
        }
        int bp = b;
        temp = objects[pivot];
        objects[pivot] = objects[b];
        objects[b] = temp;
        sortWithComparator(objects, pivot, bp - 1, comparator);
        sortWithComparator(objects, bp + 1, end, comparator);
    }

    public static void sortVector(Vector objects, int pivot, int end, ZeroGComparator comparator) {
        if (pivot >= end) {
            return;
        }
        Object temp = null;
        Object pivotObject = objects.elementAt(pivot);
        int a = pivot;
        int b = end;
        while (a < b) {
            while (a <= end && comparator.compare(objects.elementAt(a), pivotObject) <= 0) {
                ++a;
            }
            while (b >= pivot && comparator.compare(objects.elementAt(b), pivotObject) > 0) {
                --b;
            }
            if (a < b) {
                temp = objects.elementAt(a);
                objects.setElementAt(objects.elementAt(b), a);
                objects.setElementAt(temp, b);
            }
        }
        int bp = b;
        temp = objects.elementAt(pivot);
        objects.setElementAt(objects.elementAt(bp), pivot);
        objects.setElementAt(temp, bp);
        sortVector(objects, pivot, bp - 1, comparator);
        sortVector(objects, bp + 1, end, comparator);
    }

    public static void shuffleCopy(long seed, Object[] inArray, int start, int end) {
        if (start > end) {
            return;
        }
        Object[] outArray = new Object[inArray.length];
        long pickHere = seed;
        int leeway = 23;
        int itemsLeft = end - start + 1;
        boolean[] index = new boolean[itemsLeft];
        Random rand = new Random(pickHere);
        int out = 0;
        int next = 0;
        out = itemsLeft;
        while (out > 0) {
            next = Math.abs(rand.nextInt());
            boolean done = false;
            while (!done) {
                if (!index[next % itemsLeft]) {
                    outArray[next % itemsLeft] = inArray[end + 1 - out];
                    index[next % itemsLeft] = true;
                    done = true;
                    --out;
                } else {
                    next = Math.abs(next + leeway);
                }
                if (index[next % itemsLeft]) {
                    next = Math.abs(rand.nextInt());
                }
            }
        }
        // outArray holds the shuffled range starting at index 0
        for (int i = start; i <= end; i++) {
            inArray[i] = outArray[i - start];
        }
    }

    public static void dumpSystemInfo(PrintStream ps, String[] args) {
        ps.println("__________________________________________________________________________");
        ps.println();
        ps.println(new Date());
        ps.println();
        ps.println("Free memory  = " + Runtime.getRuntime().freeMemory() / 1024 + " kB");
        ps.println("Total memory = " + Runtime.getRuntime().totalMemory() / 1024 + " kB");
        ps.println();
        if (args != null) {
            if (args.length > 0) {
                ps.println(args.length + "Command Line Args:");
                for (int i = 0; i < args.length; ++i) {
                    ps.println(i + ":  " + args[i]);
                }
            } else {
                ps.println("No arguments.");
            }
            ps.println();
        }
        ps.println("java.class.path:");
        StringTokenizer pathTokens = new StringTokenizer(
                System.getProperty("java.class.path"),
                System.getProperty("path.separator")
        );
        while (pathTokens.hasMoreElements()) {
            ps.println("    " + (String) pathTokens.nextElement());
        }
        ps.println();

        ps.println("ZGUtil.CLASS_PATH:");
        pathTokens = new StringTokenizer(
                ZeroGUtil.classPath,
                System.getProperty("path.separator")
        );
        while (pathTokens.hasMoreElements()) {
            ps.println("    " + (String) pathTokens.nextElement());
        }
        ps.println();

        ps.println("sun.boot.class.path:");
        pathTokens = new StringTokenizer(
                System.getProperty("sun.boot.class.path", "<none specified>"),
                System.getProperty("path.separator")
        );
        while (pathTokens.hasMoreElements()) {
            ps.println("    " + (String) pathTokens.nextElement());
        }
        ps.println();

        ps.println("java.ext.dirs:");
        pathTokens = new StringTokenizer(
                System.getProperty("java.ext.dirs", "<none specified>"),
                System.getProperty("path.separator")
        );
        while (pathTokens.hasMoreElements()) {
            ps.println("    " + (String) pathTokens.nextElement());
        }
        ps.println();

        ps.println("java.version                  == " + System.getProperty("java.version") + " (Java " + (isJava2 ? "2" : "1") + (isJavaPlus ? "+" : "") + ")");
        if (isMacOS || isMacOSX) {
            ps.println("mrj.version                   == " + System.getProperty("mrj.version"));
        }
        ps.println("java.vm.name                  == " + System.getProperty("java.vm.name"));
        ps.println("java.vm.vendor                == " + System.getProperty("java.vm.vendor"));
        ps.println("java.vm.version               == " + System.getProperty("java.vm.version"));
        ps.println("java.vm.specification.name    == " + System.getProperty("java.vm.specification.name"));
        ps.println("java.vm.specification.vendor  == " + System.getProperty("java.vm.specification.vendor"));
        ps.println("java.vm.specification.version == " + System.getProperty("java.vm.specification.version"));
        ps.println("java.specification.name       == " + System.getProperty("java.specification.name"));
        ps.println("java.specification.vendor     == " + System.getProperty("java.specification.vendor"));
        ps.println("java.specification.version    == " + System.getProperty("java.specification.version"));

        ps.println("java.vendor                   == " + System.getProperty("java.vendor"));
        ps.println("java.vendor.url               == " + System.getProperty("java.vendor.url"));
        ps.println("java.class.version            == " + System.getProperty("java.class.version"));
        ps.println("java.compiler                 == " + System.getProperty("java.compiler"));
        ps.println("java.home                     == " + System.getProperty("java.home"));
        ps.println("java.io.tmpdir                == " + System.getProperty("java.io.tmpdir"));
        ps.println("os.name                       == " + System.getProperty("os.name"));
        ps.println("os.arch                       == " + System.getProperty("os.arch"));
        ps.println("os.version                    == " + System.getProperty("os.version"));
        ps.println("path.separator                == " + System.getProperty("path.separator"));
        ps.println("file.separator                == " + System.getProperty("file.separator"));
        ps.println("file.encoding                 == " + System.getProperty("file.encoding"));
        ps.println("user.name                     == " + System.getProperty("user.name"));
        ps.println("user.home                     == " + System.getProperty("user.home"));
        ps.println("user.dir                      == " + System.getProperty("user.dir"));
        ps.println("user.language                 == " + System.getProperty("user.language"));
        ps.println("user.region                   == " + System.getProperty("user.region"));
        ps.println("__________________________________________________________________________");
        ps.println();
    }

    public static long copyStreamSized(InputStream in, OutputStream out, int bufsize) throws IOException {
        long result = copyStreamWithBuffer(in, out, new byte[bufsize]);
        return result;
    }

    public static long copyStreamBuffered(InputStream in, OutputStream out) throws IOException {
        synchronized (copyBuffer) {
            return copyStreamWithBuffer(in, out, copyBuffer);
        }
    }

    public static long copyStreamWithBuffer(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        if (in instanceof ZeroGSegmentedInputStream && (out instanceof ZeroGSegmentedOutputStream)) {
            return copyChunked((ZeroGSegmentedInputStream) in, (ZeroGSegmentedOutputStream) out, buffer);
        } else {
            long total = 0;
            int read = 0;
            read = in.read(buffer, 0, buffer.length);
            while (read != -1) {
                out.write(buffer, 0, read);
                total += read;
                read = in.read(buffer, 0, buffer.length);
            }
            out.flush();
            return total;
        }
    }

    public static long copyChunked(ZeroGSegmentedInputStream in, ZeroGSegmentedOutputStream out, byte[] buffer) throws IOException {
        long total = 0;
        int read = 0;
        byte[] chunkBuffer = null;
        read = in.readPrimary(buffer, 0, buffer.length);
        while (read != -1) {
            out.writePrimary(buffer, 0, read);
            total += read;
            read = in.readPrimary(buffer, 0, buffer.length);
        }
        out.finishPrimary();
        chunkBuffer = new byte[2048];
        read = in.readSecondary(chunkBuffer, 0, chunkBuffer.length);
        while (read != -1) {
            out.writeSecondary(chunkBuffer, 0, read);
            total += read;
            read = in.readSecondary(chunkBuffer, 0, chunkBuffer.length);
        }
        out.finishSecondary();
        chunkBuffer = new byte[131072];
        read = in.readTertiary(chunkBuffer, 0, chunkBuffer.length);
        while (read != -1) {
            out.writeTertiary(chunkBuffer, 0, read);
            total += read;
            read = in.readTertiary(chunkBuffer, 0, chunkBuffer.length);
        }
        out.finishTertiary();
        return total;
    }

    public static void drainStreams(ZeroGSegmentedInputStream in1, ZeroGSegmentedInputStream in2) throws IOException {
        byte[] buffer1 = new byte[1];
        byte[] buffer2 = new byte[1];
        int read1 = in1.readSecondary(buffer1, 0, buffer1.length);
        int read2 = in2.readSecondary(buffer2, 0, buffer2.length);
        int size1 = read1;
        int size2 = read2;
        while (read1 != -1 && read2 != -1) {
            read1 = in1.readSecondary(buffer1, 0, buffer1.length);
            read2 = in2.readSecondary(buffer2, 0, buffer2.length);
            size1 += read1;
            size2 += read2;
        }
    }

    public static long concatenateFiles(ZeroGFile dest, ZeroGFile part1, ZeroGFile part2) throws IOException, FileNotFoundException {
        return concatenateFilesSized(dest, part1, part2, 65536);
    }

    public static long concatenateFilesSized(ZeroGFile dest, ZeroGFile part1, ZeroGFile part2, int bufsize) throws IOException, FileNotFoundException {
        return concatenateFilesWithBuffer(dest, part1, part2, new byte[bufsize]);
    }

    public static long concatenateFilesWithBuffer(ZeroGFile dest, ZeroGFile part1, ZeroGFile part2, byte[] buffer) throws IOException, FileNotFoundException {
        FileOutputStream out = new FileOutputStream(dest);
        FileInputStream in1 = new FileInputStream(part1);
        FileInputStream in2 = new FileInputStream(part2);
        long result = copyStreamWithBuffer(in1, out, buffer);
        closeQuietly(in1);
        result += copyStreamWithBuffer(in2, out, buffer);
        closeQuietly(in2);
        out.close();
        return result;
    }

    public static void appendLines(ZeroGFile f, byte[] lineSep, String[] lines) throws IOException, FileNotFoundException {
        if (!isMacOS) {
            FileOutputStream out = new FileOutputStream(f.getAbsolutePath(), true);
            for (int i = 0; i < lines.length; i++) {
                out.write(lines[i].getBytes());
                out.write(lineSep);
            }
            out.flush();
            out.close();
        } else // Mac OS: append through a RandomAccessFile
        {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            raf.seek(raf.length());
            for (int i = 0; i < lines.length; i++) {
                raf.write(lines[i].getBytes());
                raf.write(lineSep);
            }
            raf.close();
        }
    }

    public static String chompLineEnding(String existingLine) {
        String result = existingLine;
        int stringLength = existingLine.length();
        if (stringLength > 0) {
            if (existingLine.indexOf("\r\n") == stringLength - 2) {
                if (stringLength > 1) {
                    result = existingLine.substring(0, stringLength - 2);
                }
            } else if (existingLine.indexOf("\r") == stringLength - 1 || existingLine.indexOf("\n") == stringLength - 1) {
                result = existingLine.substring(0, stringLength - 1);
            }
        } else {
            result = "";
        }
        return result;
    }

    public static String normalizeLineEndings(String stringWithEndings) {
        return normalizeLineEndingsWith(stringWithEndings, true, true, true, null);
    }

    public static String normalizeLineEndingsFlags(String stringWithEndings, boolean replaceCR, boolean replaceCRLF, boolean replaceLF) {
        return normalizeLineEndingsWith(stringWithEndings, replaceCR, replaceCRLF, replaceLF, null);
    }

    public static String normalizeLineEndingsWith(String stringWithEndings, boolean replaceCR, boolean replaceCRLF, boolean replaceLF, String endingSymbol) {
        // By convention:
        final String SPECIAL = "\u0004";

        // First, convert all of the CRLFs to SPECIALs
        // Second, convert lone CRs and LFs to SPECIALs
        // Third, transform all SPECIALs to the endingSymbol

        String result = stringWithEndings;
        if (endingSymbol == null) {
            endingSymbol = System.getProperty("line.separator");
        }
        int lastIndex = stringWithEndings.length() - 1;
        int start = 0;
        int end;
        if (replaceCRLF) {
            do {
                end = result.indexOf("\r\n", start);
                start = end + 1;
                if (end != -1) {
                    result = result.substring(0, end) + SPECIAL + result.substring(end + 2);
                }
            } while (end != -1);
        }
        if (replaceCR) {
            do {
                end = result.indexOf("\r", start);
                start = end + 1;
                if (end != -1 && (replaceCRLF || end == lastIndex || stringWithEndings.charAt(end + 1) != '\n')) {
                    result = result.substring(0, end) + SPECIAL + result.substring(end + 1);
                }
            } while (end != -1);
        }
        if (replaceLF) {
            do {
                end = result.indexOf("\n", start);
                start = end + 1;
                if (end != -1 && (replaceCRLF || end == 0 || stringWithEndings.charAt(end - 1) != '\r')) {
                    result = result.substring(0, end) + SPECIAL + result.substring(end + 1);
                }
            } while (end != -1);
        }
        do {
            end = result.indexOf(SPECIAL, start);
            start = end + 1;
            if (end != -1) {
                result = result.substring(0, end) + endingSymbol + result.substring(end + 1);
            }
        } while (end != -1);
        return result;
    }

    public static String escapeBackslashes(String nameOfFile) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < nameOfFile.length(); i++) {
            if (nameOfFile.charAt(i) == '\\') {
                buf.append("\\\\");
            } else {
                buf.append(nameOfFile.charAt(i));
            }
        }
        return buf.toString();

    }

    public static int getPlatformFlags() {
        return platformFlags;
    }

    public static String[] splitString(String stringWithSeparators, String separatorSet) {
        Vector array = null;
        array = new Vector(4, 4);
        if (stringWithSeparators == null) {
            return null;
        }

        StringTokenizer tok = new StringTokenizer(stringWithSeparators,
                separatorSet);
        while (tok.hasMoreElements()) {
            array.addElement(tok.nextToken());
        }
        String[] result = new String[array.size()];
        array.copyInto(result);
        return result;
    }

    public static String joinStrings(String[] strings, String separator) {
        StringBuffer buf = null;
        int totalLength = 0;
        if (strings == null) {
            return null;
        }
        if (strings.length == 0) {
            return null;
        }
        buf = new StringBuffer((strings[0].length() + separator.length()) * strings.length);
        for (int i = 0; i < strings.length; i++) {
            totalLength += strings[i].length() + separator.length();
            buf.ensureCapacity(totalLength);
            buf.append(strings[i]);
            buf.append(separator);
        }
        return buf.toString();
    }

    public static String joinVector(Vector strings, String separator) {
        String[] stringArray = new String[strings.size()];
        strings.copyInto(stringArray);
        return joinStrings(stringArray, separator);
    }

    public static String getSystemPropertyIgnoreCase(String desiredProperty) {
        Enumeration names = System.getProperties().propertyNames();
        boolean found = false;
        String theProperty = null;
        while (names.hasMoreElements()) {
            theProperty = (String) names.nextElement();
            if (theProperty.toLowerCase().equals(desiredProperty)) {
                found = true;
                break;
            }
        }
        return found ? System.getProperty(theProperty) : null;
    }

    public static String escapeUnicode(String str, boolean escapeAll, boolean escapeControlChars, char escapeChar) {
        StringBuffer buf = null;
        int length = str.length();
        int i;
        int base = 0;
        for (i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c >= 0x80
                    || (escapeControlChars
                    && (c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == '\"' || c == '\''))
                    || (escapeAll && c == escapeChar)) {
                if (buf == null) {
                    buf = new StringBuffer(str.substring(base, i));
                } else {
                    buf.append(str.substring(base, i));
                }
                buf.append(escapeChar);
                buf.append('u');
                buf.append(hexDigit((c >> 12) & 0xf));
                buf.append(hexDigit((c >> 8) & 0xf));
                buf.append(hexDigit((c >> 4) & 0xf));
                buf.append(hexDigit((c >> 0) & 0xf));

                base = i + 1; /* point to the next char to escape */
            }
        }
        if (buf != null) {
            if (base != i) {
                buf.append(str.substring(base, i));
            }
            return new String(buf);
        }
        return str;
    }

    public static String unescapeUnicode(String str, char escapeChar) {
        StringBuffer buf = null;
        int length = str.length();
        int i;
        int base = 0;
        for (i = 0; i < length; i++) {
            if (str.charAt(i) == escapeChar && i + 5 < length && str.charAt(i + 1) == 'u') {
                if (buf == null) {
                    buf = new StringBuffer(str.substring(base, i));
                } else {
                    buf.append(str.substring(base, i));
                }
                int value = 0;
                int j = 2;
                scan:
                while (true) {
                    if (j >= 6) {
                        buf.append((char) value);
                        i = i + 6 - 1;
                        base = i + 1; /* point to the next char to unescape */
                        break;
                    }
                    char chr = str.charAt(i + j);
                    switch (chr) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            value = (value << 4) + chr - '0';
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + chr - 'A';
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + chr - 'a';
                            break;
                        default:
                            // not a valid escape: keep the text as it is
                            base = i;
                            break scan;
                    }
                    ++j;
                }
            }
        }
        if (buf != null) {
            if (base != i) {
                buf.append(str.substring(base, i));
            }
            return new String(buf);
        }
        return str;
    }

    public static char hexDigit(int x) {
        return hexDigits[x & 0xf];
    }

    public static String[] filterExisting(String[] tokens) {
        File test = null;
        Vector cleanItems = new Vector();
        String[] cleanCommand = null;
        for (int i = 0; i < tokens.length; ++i) {
            test = new File(tokens[i]);
            if (test.exists()) {
                cleanItems.addElement(tokens[i]);
            }
        }
        cleanCommand = new String[cleanItems.size()];
        cleanItems.copyInto(cleanCommand);
        return cleanCommand;
    }

    public static boolean execQuoted(String quotedCommand, boolean reserved, boolean waitForCompletion, String shortProgramName, boolean useLaunchHelper) {
        String[] command = null;
        command = parseCommandLine(quotedCommand);
        boolean result = execCommand(command, waitForCompletion, shortProgramName, false, useLaunchHelper);
        return result;
    }

    public static boolean execParsed(String commandString, boolean waitForCompletion, String shortProgramName, boolean useLaunchHelper) {
        return execCommand(parseCommandLine(commandString), waitForCompletion, shortProgramName, false, useLaunchHelper);
    }

    public static boolean execCommand(String[] command, boolean waitForCompletion, String shortProgramName, boolean verbose, boolean useLaunchHelper) {
        boolean result = false;
        if (isUnixLike && !isMacOSX) {
            result = execBackground(command, true, waitForCompletion, shortProgramName, false);
        } else if (isWindowsFamily) {
            String nativeToolsPath = Beans.isDesignTime() ? collapseSeparators(ZeroGFile.getCanonicalPathOf(getResourceDir()) + File.separator + "nativetools" + File.separator + "windows") : ZeroGFile.getCanonicalPathOf(getResourceDir());
            if (useLaunchHelper) {
                String[] actualCommand = new String[command.length + 1];
                actualCommand[0] = nativeToolsPath + File.separator + "ZGWin32LaunchHelper.exe";
                for (int i = 0; i < command.length; ++i) {
                    actualCommand[i + 1] = command[i];
                }
                ZeroGWin32Launcher task = new ZeroGWin32Launcher(actualCommand, waitForCompletion, verbose);
                return task.launch();
            } else {
                ZeroGWin32Launcher task = new ZeroGWin32Launcher(command, waitForCompletion, verbose);
                result = task.launch();
            }
        } else if (isMacOS) {
            result = execSimple(command, waitForCompletion, shortProgramName, verbose);
        } else if (isMacOSX) {
            result = execBackground(command, true, waitForCompletion, shortProgramName, verbose);
        }
        return result;
    }

    public static boolean execBackground(String[] commandArray, boolean redirectErrorToOutput, boolean waitForCompletion, String shortProgramName, boolean reserved) {
        boolean shouldLog = true;
        if (!isUnixLike && !isMacOSX) {
            return false;
        }
        ZeroGExecTask task = null;
        task = new ZeroGExecTask(commandArray, redirectErrorToOutput);
        task.setLogging(shouldLog);
        if (shortProgramName == null) {
            task.outputPrefix = "CE: ";
            task.errorPrefix = "CE: ";
        } else {
            task.outputPrefix = shortProgramName;
            task.errorPrefix = shortProgramName;
        }
        if (waitForCompletion) {
            try {
                task.execute();
            } catch (Exception e) {
                System.err.println("Error during external exec: " + e.getMessage());
                return false;
            }
        } else {
            ZeroGExecTask doTask = task;
            try {
                task.outputStream = new FileOutputStream("/dev/null");
                task.errorStream = System.err;
            } catch (IOException e) {
            }
            Thread execThread;
            execThread = new Thread() {
                final ZeroGExecTask task;

                {
                    this.task = doTask;
                }

                public void run() {
                    try {
                        task.execute();
                    } catch (Exception e) {
                        System.err.println("Error during external exec: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            execThread.start();
        }
        return true;
    }

    public static boolean execSimple(String[] theCommand, boolean reserved, String shortProgramName, boolean verbose) {
        String[] command = theCommand;

        if (isMacOS && (!command[0].equals("java") || usesMacArgEscaping)) {
            command = filterExisting(command);
        }
        if (command.length <= 0) {
            if (verbose) {
                System.err.println("No arguments to exec, skipping...");
            }
            return true;
        }
        try {
            if (verbose) {
                System.err.println("Arguments to exec");
                for (int i = 0; i < command.length; ++i) {
                    System.err.println("Arg " + i + ": " + "|" + command[i] + "|");
                }
            }
            if (verbose) {
                System.err.println("EXEC 1----------------------------- BEGIN");
            }
            Runtime.getRuntime().exec(command, null);
        } catch (IOException e) {
            if (!verbose) {
                System.err.println("Arguments to exec");
                for (int i = 0; i < command.length; ++i) {
                    System.err.println("Arg " + i + ": " + "|" + command[i] + "|");
                }
            }
            System.err.println("EXEC ------------------------------ ERROR");
            System.err.println("Error executing command:\n    " + e);
            System.err.println("EXEC ------------------------------ END");
            return false;
        }
        System.err.println("not waiting for process to complete.");
        if (verbose) {
            System.err.println("EXEC ------------------------------ END");
        }
        return true;
    }

    public static String[] tokenizeCommand(String commandString) {
        Vector argVector = null;
        ZeroGCommandLexer lexer = null;
        String lexeme = null;
        String[] commandArray = null;
        argVector = new Vector();
        lexer = new ZeroGCommandLexer(new StringReader(commandString));
        try {
            while ((lexeme = lexer.nextToken()) != null) {
                if (lexer.tokenType == ZeroGCommandLexer.WORD) {
                    argVector.addElement(lexeme);
                } else if (lexer.tokenType == ZeroGCommandLexer.DOUBLE_QUOTED) {
                    argVector.addElement(lexeme);
                } else if (lexer.tokenType == ZeroGCommandLexer.SINGLE_QUOTED) {
                    argVector.addElement(lexeme);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        commandArray = new String[argVector.size()];
        argVector.copyInto(commandArray);
        return commandArray;
    }

    public static String[] parseCommandLine(String commandString) {
        String[] commandArray = tokenizeCommand(commandString);
        quoteArguments(commandArray);
        return commandArray;
    }

    public static void quoteArguments(String[] commandArray) {
        if (commandArray == null || commandArray.length == 0) {
            return;
        }
        if (isMacOS) {
            for (int i = 0; i < commandArray.length; ++i) {
                if (usesMacArgEscaping) {
                    commandArray[i] = ZeroGMacArgEscaper.escape(commandArray[i]);
                }
            }
        } else if (isWindowsNTBased) {
            if (commandArray[0].toLowerCase().endsWith(".exe")) {
                for (int i = 0; i < commandArray.length; ++i) {
                    if (commandArray[i].charAt(0) != '"'
                            && commandArray[i].indexOf(" ") != -1) {
                        commandArray[i] = "\"" + commandArray[i] + "\"";
                    }
                }
            } else if (commandArray[0].toLowerCase().endsWith(".bat")) {
                boolean argumentWithSpace = false;
                for (int i = commandArray.length - 1; i > 0; --i) {
                    if (commandArray[i].charAt(0) != '"'
                            && commandArray[i].indexOf(" ") != -1) {
                        argumentWithSpace = true;
                        commandArray[i] = "\"" + commandArray[i] + "\"";
                    }
                }
                if (commandArray[0].charAt(0) != '"'
                        && commandArray[0].indexOf(" ") != -1) {
                    if (argumentWithSpace) {
                        commandArray[0] = ZeroGFile.getShortPathName(commandArray[0]);
                    } else {
                        commandArray[0] = "\"" + commandArray[0] + "\"";
                    }
                }
            }
        } else if (isWindows95 || isWindows98) {
            if (commandArray[0].toLowerCase().endsWith(".exe")) {
                String shortPath = ZeroGFile.getShortPathName(commandArray[0]);
                if (shortPath != null) {
                    commandArray[0] = shortPath;
                }
                for (int i = 0; i < commandArray.length; ++i) {
                    if (commandArray[i].charAt(0) != '"'
                            && commandArray[i].indexOf(" ") != -1) {
                        commandArray[i] = "\"" + commandArray[i] + "\"";
                    }
                }
            } else if (commandArray[0].toLowerCase().endsWith(".bat")) {
                for (int i = commandArray.length - 1; i > 0; --i) {
                    if (commandArray[i].charAt(0) != '"'
                            && commandArray[i].indexOf(" ") != -1) {
                        commandArray[i] = "\"" + commandArray[i] + "\"";
                    }
                }
                commandArray[0] = ZeroGFile.getShortPathName(commandArray[0]);
            }
        }
    }

    public static String getOsName(int osType, boolean uc) {
        String s = null;
        if (uc) {
            s = "Unknown";
        } else {
            s = "unknown";
        }
        switch (osType) {
            case 1:
                if (uc) {
                    s = "Win95";
                } else {
                    s = "win95";
                }
                break;
            case 2:
                if (uc) {
                    s = "Winnt";
                } else {
                    s = "winnt";
                }
                break;
            case 3:
                if (uc) {
                    s = "Macos";
                } else {
                    s = "macos";
                }
                break;
            case 4:
                if (uc) {
                    s = "Solaris";
                } else {
                    s = "solaris";
                }
                break;
            case 5:
                if (uc) {
                    s = "Os2";
                } else {
                    s = "os2";
                }
                break;
            case 6:
                if (uc) {
                    s = "Win32";
                } else {
                    s = "win32";
                }
                break;
            case 7:
                if (uc) {
                    s = "Unix";
                } else {
                    s = "unix";
                }
                break;
            case 16:
                if (uc) {
                    s = "Win98";
                } else {
                    s = "win98";
                }
                break;
            case 17:
                if (uc) {
                    s = "Win2K";
                } else {
                    s = "win2k";
                }
                break;
            case 20:
                if (uc) {
                    s = "Macosx";
                } else {
                    s = "macosx";
                }
                break;
            case 22:
                if (uc) {
                    s = "Winme";
                } else {
                    s = "winme";
                }
                break;
            case 23:
                if (uc) {
                    s = "Winxp";
                } else {
                    s = "winxp";
                }
                break;
            default:
                break;
        }
        return s;
    }

    public static String getArchName(int archType, boolean uc) {
        String s = null;
        if (uc) {
            s = "Unknown";
        } else {
            s = "unknown";
        }
        switch (archType) {
            case 0:
                if (uc) {
                    s = "Unknown";
                } else {
                    s = "unknown";
                }
                break;
            case 1:
                if (uc) {
                    s = "I386";
                } else {
                    s = "i386";
                }
                break;
            case 2:
                if (uc) {
                    s = "Ppc";
                } else {
                    s = "ppc";
                }
                break;
            case 3:
                if (uc) {
                    s = "Alpha";
                } else {
                    s = "alpha";
                }
                break;
            case 4:
                if (uc) {
                    s = "Mips";
                } else {
                    s = "mips";
                }
                break;
            case 5:
                if (uc) {
                    s = "68k";
                } else {
                    s = "68k";
                }
                break;
            case 6:
                if (uc) {
                    s = "Sparc";
                } else {
                    s = "sparc";
                }
                break;
            case 7:
                if (uc) {
                    s = "Parisc";
                } else {
                    s = "Parisc";
                }
                break;
            case 8:
                if (uc) {
                    s = "Power";
                } else {
                    s = "Power";
                }
                break;
            default:
                break;
        }
        return s;
    }

    public static String formatSize(long totalBytes) {
        String result;
        if (totalBytes > (1024 * 1024)) {
            result = Long.toString(totalBytes / (1024 * 1024)) + "." + Long.toString((totalBytes % (1024 * 1024)) * 10 / (1024 * 1024)).charAt(0) + "M";
        } else if (totalBytes > 1024) {
            result = Long.toString(totalBytes / 1024) + "k";
        } else {
            result = Long.toString(totalBytes) + "bytes";
        }
        return result;
    }

    public static Locale parseLocale(String localeSpec) {
        int underscoreCount = 0;
        int location = -1;
        // Find the number of underscores
        do {
            location = localeSpec.indexOf('_', location + 1);
            if (location != -1) {
                ++underscoreCount;
            }
        } while (location != -1);
        switch (underscoreCount) {
            case 0:
                if (localeSpec.length() < 1) {
                    return Locale.getDefault();
                }
                return new Locale(localeSpec, "");
            case 1:
                String language = localeSpec.substring(0, localeSpec.indexOf('_'));
                String country = localeSpec.substring(language.length() + 1);
                return new Locale(language, country);
            case 2:
                language = localeSpec.substring(0, localeSpec.indexOf('_'));
                country = localeSpec.substring(language.length() + 1, localeSpec.indexOf('_', language.length() + 1));
                String restOfSpec = localeSpec.substring(language.length() + country.length() + 2);
                return new Locale(language, country, restOfSpec);
        }
        return Locale.getDefault();
    }

    public static boolean isVerbose() {
        return verbose;
    }

    public static void setVerbose(boolean pActive) {
        verbose = pActive;
    }

    public static void setStartDirectory(String newStartDirectory) {
        if (newStartDirectory != null) {
            File f = null;
            f = new ZeroGFile(newStartDirectory);
            if (f.isFile()) {
                newStartDirectory = f.getParent();
                if (newStartDirectory != null) {
                    f = new ZeroGFile(newStartDirectory);
                }
            }
            if (f.exists()) {
                ZeroGUtil.startDirectory = newStartDirectory;
                if (Beans.isDesignTime()) {
                    Preferences.b().a("designer.files.dialog.startdirectory", ZeroGUtil.startDirectory);
                    Preferences.b().a();
                }
            }
        }
    }

    public static String getStartDirectory() {
        if (startDirectory == null) {
            if (Beans.isDesignTime()) {
                startDirectory = Preferences.b().b("designer.files.dialog.startdirectory", null);
            }
            if (startDirectory == null) {
                if (isMacOS) {
                    startDirectory = "/";
                } else if (isWindowsFamily) {
                    startDirectory = "C:\\";
                    if (!(new File(startDirectory)).exists()) {
                        startDirectory = "D:\\";
                    }
                    if (!(new File(startDirectory)).exists()) {
                        startDirectory = System.getProperty("user.home");
                    }
                } else {
                    startDirectory = System.getProperty("user.home");
                }
            }
        }
        return startDirectory;
    }

    public static String resolveInstallPath(String parent, String child) {
        if (parent == null) {
            parent = "";
        } else {
            parent = ZGPathManager.a().getSubstitutedFilePath(parent);
        }
        String result = parent;
        if (child != null) {
            result += File.separator + child;
        }
        return collapseSeparators(result);
    }

    public static String joinWithSeparator(String parent, String child) {
        if (parent == null) {
            parent = "";
        }
        String result = parent;
        if (child != null) {
            result += File.separator + child;
        }
        return collapseSeparators(result);
    }

    public static String normalizeResourceName(String parent, String child) {
        return buildResourceKey(parent, child, true);
    }

    public static String buildResourceKey(String parent, String child, boolean escape) {
        if (parent == null) {
            parent = "";
        }
        String result = parent;
        if (child != null) {
            result += "/" + child;
        }
        result = result.replace('\\', '/');
        result = collapseSeparators(result);
        result = stripLeadingSeparators(result);
        result = canonicalPath(result);
        result = result.replace(':', '_');
        if (escape) {
            result = escapeKey(result);
        }
        return result;
    }

    public static String escapeKey(String key) {
        return escapeUnicode(key, true, false, '@');
    }

    public static String unescapeKey(String key) {
        return unescapeUnicode(key, '@');
    }

    public static String toKeyName(String parent, String child) {
        return unescapeKey(joinWithSeparator(parent, child));
    }

    public static File getResourceDir() {
        if (!Beans.isDesignTime()
                && "true".equals(ZeroGVariableSubstitutor.getInstance().substitute("$MERGE_MODULE$"))
                && isWindowsFamily) {
            return new File(VariableManager.c().b("$ZG_SUPER_INSTALLER_RESOURCE_DIR$"));
        }
        if (resourceDir == null) {
            StringTokenizer tok = null;
            String current = null;
            tok = new StringTokenizer(ZeroGUtil.classPath, pathSeparator);
            while (tok.hasMoreElements()) {
                current = (String) tok.nextElement();
                current = canonicalPath(current);
                if (current.endsWith("esource")) {
                    break;
                }
            }
            if (!current.endsWith("esource")) {
                resourceDir = new ZeroGFile(System.getProperty("java.home"));
                if (resourceDir.getParent() != null) {
                    resourceDir = new ZeroGFile(resourceDir.getParent());
                }
                if (!resourceDir.getName().endsWith("esource") || !resourceDir.exists()) {
                    String[] choices = {"Windows", "Solaris", "Linux", "Unix", "MacOS", "MacOSX", "Other"};
                    for (int i = 0; i < choices.length; ++i) {
                        resourceDir = new ZeroGFile(choices[i] + File.separator + "resource");
                        if (resourceDir.exists()) {
                            break;
                        }
                    }
                    if (!resourceDir.exists()) {
                        resourceDir = new ZeroGFile("resource");
                    }
                }
            } else {
                resourceDir = new ZeroGFile(current);
            }
            resourceDir = new ZeroGFile(ZeroGFile.getCanonicalPathOf(resourceDir));
            if (!resourceDir.exists() && Beans.isDesignTime()) {
                resourceDir = null;
            }
        }
        return resourceDir;
    }

    public static void addAllUnique(Vector target, Vector source) {
        int size = 0;
        if (source != null) {
            size = source.size();
            for (int i = 0; i < size; ++i) {
                if (source.elementAt(i) != null) {
                    if (!target.contains(source.elementAt(i))) {
                        target.addElement(source.elementAt(i));
                    }
                }
            }
        }
    }

    public static long getResourceSize(String pResourceName) {
        long lTotalSize = 0L;

        if (pResourceName != null) {
            String lResourceLocation = null;
            ZipFile lZipFile = null;
            File lPlainFile = null;

            if (Beans.isDesignTime()) {
                lPlainFile = new File(pResourceName);
                if (lPlainFile.exists() == true) {
                    lResourceLocation = null;
                } else {
                    lResourceLocation = findInArchives(pResourceName);
                }
            } else {
                if (getDataZip().containsEntry(pResourceName)) {
                    lTotalSize += getDataZip().getEntry(pResourceName).getSize();
                } else {
                    lResourceLocation = findInArchives(pResourceName);
                }
            }
            if (lResourceLocation != null) {
                try {
                    lZipFile = new ZipFile(lResourceLocation);
                    lTotalSize += lZipFile.getEntry(pResourceName).getSize();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (lZipFile != null) try { lZipFile.close(); } catch (IOException e) { }
                }
            } else {
                if (lPlainFile != null) {
                    lTotalSize += lPlainFile.length();
                }
            }
        }
        return lTotalSize;
    }

    public static long getTotalResourceSize(Vector pResourceNames) {
        long lTotalSize = 0;

        if (pResourceNames != null) {
            for (Enumeration eTest = pResourceNames.elements(); eTest.hasMoreElements(); ) {
                lTotalSize += getResourceSize((String) eTest.nextElement());
            }
        }
        return lTotalSize;
    }

    public static String getClassSimpleNameOf(Object o) {
        if (o == null) {
            return null;
        }
        return getSimpleName(o.getClass());
    }

    public static String getSimpleName(Class aClass) {
        if (aClass == null) {
            return null;
        }
        String lName = aClass.getName();
        return lName.substring(lName.lastIndexOf('.') + 1);
    }

}
