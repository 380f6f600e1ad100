/*
 * Checked exception that carries an integer code and subcode beside its message. A static helper
 * appends any exception's stack trace to Exception.log under the OS-dependent home path and also
 * prints it to the console.
 */
package exception;

import belmeria.OSPath;

import java.io.FileWriter;
import java.io.PrintWriter;

public class DeviceException extends Exception {
    private int ExceptionCode;
    private int ExceptionSubCode;
    public int getExceptionCode() {
        return ExceptionCode;
    }

    public int getExceptionSubCode() {
        return ExceptionSubCode;
    }
    public DeviceException(String message, int ExceptionCode, int ExceptionSubCode) {
        super(message);
        this.ExceptionCode = ExceptionCode;
        this.ExceptionSubCode = ExceptionSubCode;
    } 
    
    /**
     * The FileWriter is opened in append mode, so earlier traces stay in the log. If opening or
     * writing fails, only that failure's trace reaches the console.
     */
    public static void LogStackTrace(Exception ex)
    {
        try {
            FileWriter logWriter = new FileWriter(OSPath.basedOSTypeHomePath() + "Exception.log", true);
            PrintWriter printWriter = new PrintWriter(logWriter);
            ex.printStackTrace(printWriter);
            printWriter.close();
            //make sure that ex is also printed in the console
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
