package cn.draritro.component.tools.log;

/**
 * The flow a log line belongs to; its name prefixes the line.
 */
public enum K3LogMode {
    INIT,
    LOGIN_REGISTER,
    PAY,
    NONE
}
