/*
 * Stand-in for the EasyModbus library's exception, which Maven Central does not serve.
 * The program only names it in throws clauses; nothing here throws it.
 */
package de.re.easymodbus.exceptions;

public class ModbusException extends Exception {

    public ModbusException(String message) {
        super(message);
    }
}
