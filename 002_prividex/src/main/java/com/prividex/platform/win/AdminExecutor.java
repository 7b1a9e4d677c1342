/*
 * Relaunches the running class's main in a separate Java process through the Windows "runas" verb
 * and returns that process's exit code. callMainWithArguments finds where the class was loaded
 * from and picks a java executable. It builds a classpath command line with each argument quoted,
 * then hands it to executeAsAdministrator, which blocks until the child exits. Because the child
 * runs the runtime class name, a subclass's static main receives the arguments.
 */
package com.prividex.platform.win;

import com.sun.jna.WString;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.net.URISyntaxException;

import org.apache.tools.ant.util.JavaEnvUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AdminExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(AdminExecutor.class);
    /**
     * Install directory used to find a bundled Java runtime and installer JAR when Ant's JRE
     * lookup class cannot be loaded; it is set only through setInstallDir.
     */
    private String osgiInstallDir = null;

    public static void main(String... args) {
    }

    public int callMainWithArguments(String... args) {
        try {
            // The code source location, either a JAR or a classes directory, becomes the child's
            // classpath.
            String jarFile = this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            LOG.info("My jar is : " + jarFile);
            String command = null;
            try {
                command = JavaEnvUtils.getJreExecutable("java");
            } catch (NoClassDefFoundError e) {
                if(osgiInstallDir!=null) {
                    // The first runtime is used only if its java.exe exists; otherwise the second
                    // path is taken without any check.
                    String javaPath = new File(osgiInstallDir).getParentFile().getAbsolutePath()+"/runtimes/jre1.8.0_202/bin/java";
                    LOG.info("Check version : {}", javaPath);
                    File javaFile = new File(javaPath + ".exe");
                    if(javaFile.exists()){
                        command = javaPath;
                    } else {
                        command = new File(osgiInstallDir).getParentFile().getAbsolutePath()+"/runtimes/jre1.8.0_152/bin/java";
                    }
                    // Replaces the code source location with the installer JAR inside the install
                    // directory.
                    jarFile = new File(osgiInstallDir).getAbsolutePath()+"/app/licenselib-license-installer.jar";
                }
            }
            StringBuilder arguments = new StringBuilder(String.format("-cp \"%s\" %s", jarFile,
                    this.getClass().getName()));
            for(String arg:args){
                arguments.append(" ").append(quoteArg(arg));
            }
            LOG.info("Run as admin : {} {}", command, arguments);
            return executeAsAdministrator(command, arguments.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Wraps an argument in double quotes so the child's command-line parser yields it unchanged.
     */
    private static String quoteArg(String arg) {
        StringBuilder sb = new StringBuilder("\"");
        int backslashes = 0;
        for (char c : arg.toCharArray()) {
            if (c == '\\') {
                backslashes++;
            } else {
                if (c == '"') {
                    // Backslashes just before a quote are doubled and one more is added to escape
                    // the quote, so a\"b becomes "a\\\"b".
                    for (int i = 0; i <= backslashes; i++) sb.append('\\');
                }
                backslashes = 0;
            }
            sb.append(c);
        }
        // Trailing backslashes are doubled so the closing quote stays unescaped, so C:\dir\
        // becomes "C:\dir\\".
        for (int i = 0; i < backslashes; i++) sb.append('\\');
        return sb.append('"').toString();
    }

    private int executeAsAdministrator(String command, String args) {
        Shell32X.SHELLEXECUTEINFO execInfo = new Shell32X.SHELLEXECUTEINFO();
        execInfo.lpFile = new WString(command);
        if (args != null) execInfo.lpParameters = new WString(args);
        execInfo.nShow = 7;
        // keep the process handle so the exit code can be read
        execInfo.fMask = 0x00000040;
        execInfo.lpVerb = new WString("runas");
        // A false result, such as when elevation is refused, becomes a RuntimeException carrying
        // the Windows error code and text.
        boolean result = Shell32X.INSTANCE.ShellExecuteEx(execInfo);
        if (!result) {
            int lastError = Kernel32.INSTANCE.GetLastError();
            String errorMessage = Kernel32Util.formatMessageFromLastErrorCode(lastError);
            throw new RuntimeException("Error performing elevation: " + lastError + ": " + errorMessage + " (apperror=" + execInfo.hInstApp + ")");
        }
        // Waits with no timeout for the elevated process; if the exit code cannot be read, the
        // initial -1 is returned.
        Kernel32.INSTANCE.WaitForSingleObject(execInfo.hProcess, -1);
        IntByReference retVal = new IntByReference(-1);
        Kernel32.INSTANCE.GetExitCodeProcess(execInfo.hProcess, retVal);
        return retVal.getValue();
    }

    public void setInstallDir(String installDir) {
        this.osgiInstallDir = installDir;
    }
}
