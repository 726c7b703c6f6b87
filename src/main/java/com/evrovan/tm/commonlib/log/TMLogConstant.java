package com.evrovan.tm.commonlib.log;

/**
 * Log types and the levels above verbose..error (0..4) shared by the log client and LogService.
 * A statistics record carries Log_Type_Statistics as its type and its level.
 */
public class TMLogConstant {

    public static final int Log_Type_App = 0;
    public static final int Log_Type_Crash = 5;
    public static final int Log_Type_Anr = 6;
    public static final int Log_Type_Statistics = 7;

    public static final int Log_Level_crash = 5;
    public static final int Log_Level_anr = 6;
    public static final int Log_Level_statistics = 7;

    public enum LogType {
        statistics(Log_Type_Statistics);

        private final int value;

        LogType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
