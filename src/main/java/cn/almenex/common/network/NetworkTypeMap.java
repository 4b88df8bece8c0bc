package cn.almenex.common.network;

public final class NetworkTypeMap
{
    // Maps NetType ordinals to switch case indices.
    public static final int[] NETWORK_TYPE_SWITCH_MAP = new int[NetType.values().length];

    /**
     * Values start at 1, so 0 marks any NetType constant not listed here.
     */
    static
    {
        NETWORK_TYPE_SWITCH_MAP[NetType.AUTO.ordinal()] = 1;
        NETWORK_TYPE_SWITCH_MAP[NetType.WIFI.ordinal()] = 2;
        NETWORK_TYPE_SWITCH_MAP[NetType.CMWAP.ordinal()] = 3;
        NETWORK_TYPE_SWITCH_MAP[NetType.CMNET.ordinal()] = 4;
        NETWORK_TYPE_SWITCH_MAP[NetType.NONE.ordinal()] = 5;
    }
}
