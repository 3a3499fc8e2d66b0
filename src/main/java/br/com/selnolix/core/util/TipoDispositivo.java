/*
 * Holds device model strings and numeric device type codes as public static fields; this class
 * itself links no string to any number.
 */
package br.com.selnolix.core.util;

public class TipoDispositivo {

    public static String FECHADURA = "ZIGLOCK_RW_FE";
    public static String FECHADURAV2 = "ZIGLOCK_RW_FE_2";
    public static String CONTROLADOR = "ZIGLOCK_RW_RO";
    public static String ECONOMIZADOR = "ZIGLOCK_RW_EC";
    public static String CATRACA = "ZIGLOCK_RW_CA_PRO";
    public static String REPETIDOR = "ZIGLOCK_RW_RE_PRO";

    public static int TIPO_CONTROLADOR = 1;
    public static int TIPO_CATRACA = 2;
    public static int TIPO_FECHADURA = 3;
    public static int TIPO_ECONOMIZADOR = 4;

}
