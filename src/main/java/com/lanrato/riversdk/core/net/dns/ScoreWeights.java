/*
 * Maximum points for each IP scoring factor. All at full marks sum to 140, with server
 * recommendation alone worth 60.
 */
package com.lanrato.riversdk.core.net.dns;

/**
 * 各评分插件的权重(即该项的满分)
 */
public final class ScoreWeights {
    public static final int SPEED_TEST_PRIORITY = 40;
    public static final int SUCCESS_COUNT_PRIORITY = 10;
    public static final int ERROR_COUNT_PRIORITY = 10;
    public static final int LAST_SUCCESS_PRIORITY = 10;
    public static final int LAST_FAILED_PRIORITY = 10;
    public static final int SERVER_RECOMM_PRIORITY = 60;

    private ScoreWeights() {
    }
}
