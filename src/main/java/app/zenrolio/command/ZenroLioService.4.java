package app.zenrolio.command;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lock.ble.sdk.callback.BoardEventListener;
import lock.ble.sdk.callback.LockCallback;
import lock.ble.sdk.command.BoardCommander;
import lock.ble.sdk.util.CommandBuilder;

/**
 * Receives board replies and turns each one into a typed callback. A handled reply follows one
 * shape: parse the payload into string fields, convert the ones needed, call the main listener,
 * then every enabled listener. If parsing fails, a fallback result is sent instead. Some types
 * send it to the main listener only, and one type sends it to no one.
 */
public class ZenroLioService extends BaseBleManager implements BoardEventListener, BoardCommander {

    public static ZenroLioService instance = null;
    public final int code1;
    /**
     * In this class it is read only by the open-lock reply cases. The value 52 switches enabled
     * listeners from onOpenLockResult to onOpenLockStatus.
     */
    public int lastCommand;
    /**
     * Used as the Log tag when an open-lock reply cannot be parsed.
     */
    public String tag = ZenroLioService.class.getName();
    public Context context;
    /**
     * The main callback. Each handled reply goes to it first, then to the enabled callbacks in
     * listeners. A callback that is both the main listener and enabled in listeners receives every
     * reply twice.
     */
    public LockCallback listener;
    public final boolean autoReconnect;
    /**
     * Maps each extra callback to an on/off flag; only keys whose flag is true receive replies.
     * The flag is unboxed straight from get. A key removed while a reply is being sent makes get
     * return null, and the unboxing then throws NullPointerException.
     */
    public ConcurrentHashMap<LockCallback, Boolean> listeners;

    /**
     * Handles data reported by the board. A reply is passed to the main listener and to every
     * listener that is enabled in {@link #listeners}.
     */
    @Override
    public final void onDataArrived(String messageType, String dataType, String payload) {
        // A connDevice payload must be a decimal integer. Otherwise Integer.parseInt throws
        // NumberFormatException, and this method does not catch it.
        if (messageType.equals("connDevice")) {
            notifyState(Integer.parseInt(payload));
        } else if (messageType.equals("serviceAction")) {
            // serviceAction payloads go to updateInterval as they are and reach no callback.
            updateInterval(payload);
        } else {
            CommandBuilder.log("***************DH onDataArrived dataType:" + dataType);
            // One iterator, made before the switch, serves the whole call. Each case walks it
            // once, on either its success path or its failure path. The keySet iterator of a
            // ConcurrentHashMap is weakly consistent. Listeners added or removed while a reply is
            // being sent may or may not be visited, and no ConcurrentModificationException is
            // thrown.
            Iterator<LockCallback> iterator = listeners.keySet().iterator();
            // Runs for every message that is neither connDevice nor serviceAction, before dataType
            // is looked at. It also runs for types that have no case below.
            cancelMessages();
            List<String> list;
            // A dataType with no case is dropped, and no callback of any kind is made. Most cases
            // take their status from field 1 of the parsed list.
            switch (dataType) {
                case "7A":

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse7A(list, payload);
                        // A fixed prefix followed by CommandBuilder.getVersion(). It is the same
                        // for every receiver of this reply.
                        String version = "V1.1 2016-04-04:" + CommandBuilder.getVersion();

                        if (listener != null) {
                            try {
                                // Fields 2 and 3 are required. If the list has fewer than four
                                // entries, get throws inside this try and the exception is
                                // swallowed, so this receiver gets nothing. The -3 failure path
                                // below is not used then; it runs only when parse7A itself throws.
                                listener.onVersionResult(0, list.get(2), version, CommandBuilder.toInt(list.get(3)));
                            } catch (Exception ex) {
                            }
                        }

                        // Each receiver has its own try. One callback throwing does not stop the
                        // rest, and it does not trigger the failure path below.
                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onVersionResult(0, list.get(2), version, CommandBuilder.toInt(list.get(3)));
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                // -3 marks a reply that parse7A could not handle. The other slots
                                // carry empty strings and 0.
                                listener.onVersionResult(-3, "", "", 0);
                            } catch (Exception ex) {
                            }
                        }

                        // This walk reuses the iterator from before the switch and still starts at
                        // the first listener. Every call in the success walk sits inside its own
                        // try, so the outer catch can only be reached from the parsing steps
                        // above, before that walk began.
                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onVersionResult(-3, "", "", 0);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case "15":

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse15(list, payload);

                        if (listener != null) {
                            try {
                                // Field 0 is passed as a string between the converted fields 1 and
                                // 2. As with 7A, a list too short for these indexes makes every
                                // receiver miss the reply instead of getting -3.
                                listener.onResult15(CommandBuilder.toInt(list.get(1)), list.get(0),
                                        CommandBuilder.toInt(list.get(2)));
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult15(CommandBuilder.toInt(list.get(1)), list.get(0),
                                            CommandBuilder.toInt(list.get(2)));
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                // -3 is reported only when parse15 itself throws.
                                listener.onResult15(-3, "", 0);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult15(-3, "", 0);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case "16":

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse16(list, payload);

                        if (listener != null) {
                            try {
                                listener.onResult16(CommandBuilder.toInt(list.get(1)));
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult16(CommandBuilder.toInt(list.get(1)));
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult16(-3);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult16(-3);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case "17": {
                    // values that could not be read keep these defaults
                    int value1 = 1, value2 = 0, value3 = 0, value4 = 0, value5 = 0;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse17(list, payload);

                        value1 = CommandBuilder.toInt(list.get(1));
                        value2 = CommandBuilder.toInt(list.get(2));
                        value3 = CommandBuilder.toInt(list.get(3));
                        value4 = CommandBuilder.toInt(list.get(4));
                        value5 = CommandBuilder.toInt(list.get(5));
                        // A seventh field is optional; without it, value6 is -1. It is passed only
                        // through onResult17Ext.
                        int value6 = list.size() >= 7 ? CommandBuilder.toInt(list.get(6)) : -1;

                        if (listener != null) {
                            try {
                                listener.onResult17(value1, value2, value3, value4, value5);
                                // Both calls share one try, so if onResult17 throws, onResult17Ext
                                // is not called for that receiver.
                                listener.onResult17Ext(value1, value2, value3, value4, value5, value6);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult17(value1, value2, value3, value4, value5);
                                    locklitener.onResult17Ext(value1, value2, value3, value4, value5, value6);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // The failure path calls onResult17 only, never onResult17Ext. Values read
                        // before the failing field are kept, and the rest keep their defaults. For
                        // example, if field 3 cannot be read, value1 and value2 carry the board's
                        // values and value3 to value5 stay 0.
                        if (listener != null) {
                            try {
                                listener.onResult17(value1, value2, value3, value4, value5);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult17(value1, value2, value3, value4, value5);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "18": {
                    // result starts at 1. Reading field 1 is the last step in this try that can
                    // throw outside a per-listener try, so the failure path always reports 1. The
                    // single-result cases below follow the same rule.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse18(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult18(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult18(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult18(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult18(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "59": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse59(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult59(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult59(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult59(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult59(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "70": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse70(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult70(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult70(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult70(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult70(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "71": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse71(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult71(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult71(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult71(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult71(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "19": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse19(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult19(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult19(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult19(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult19(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "1A": {
                    int result = 1;
                    int value = -1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse1A(list, payload);

                        result = CommandBuilder.toInt(list.get(1));
                        // If field 2 cannot be read, the failure path sends the board's result
                        // from field 1 with value still -1. If field 1 fails, the two stay at 1
                        // and -1.
                        value = CommandBuilder.toInt(list.get(2));

                        if (listener != null) {
                            try {
                                listener.onResult1A(result, value);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult1A(result, value);
                            } catch (Exception ex) {
                            }
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult1A(result, value);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult1A(result, value);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "1B":
                case "1E":
                case "20":
                case "21":
                case "30":
                    CommandBuilder.log("***************DH CMD_OPEN_LOCK_EXT******************");
                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parseOpenLockExt(list, payload);

                        // Both values default to 0, and each is read in its own try. A missing or
                        // unreadable field 1 or 2 therefore still lets the reply through, with 0
                        // in its place. An empty list makes get(0) throw inside each receiver's
                        // try, so every receiver is skipped.
                        int openLockResult = 0, openLockDataType = 0;

                        try {
                            openLockResult = CommandBuilder.toInt(list.get(1));
                        } catch (Exception ex) {
                        }

                        try {
                            openLockDataType = CommandBuilder.toInt(list.get(2));
                        } catch (Exception ex) {
                            CommandBuilder.log("?????????? battery");
                        }

                        if (listener != null) {
                            try {
                                listener.onOpenLockResult(openLockResult, openLockDataType, new String[]{list.get(0)});
                            } catch (Exception e2) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();
                                if (listeners.get(locklitener)) {
                                    // For each enabled listener, a lastCommand of 52 turns the
                                    // reply into onOpenLockStatus, with field 0 as a plain string
                                    // instead of a one-element array. Any other value gives
                                    // onOpenLockResult. The main listener above always gets
                                    // onOpenLockResult, whatever lastCommand holds.
                                    if (lastCommand != 52) {
                                        locklitener.onOpenLockResult(openLockResult, openLockDataType, new String[]{list.get(0)});
                                    } else {
                                        locklitener.onOpenLockStatus(openLockResult, openLockDataType, list.get(0));
                                    }
                                }
                            } catch (Exception ex) {
                                CommandBuilder.log("1????????? battery");
                            }
                        }
                    } catch (Exception e) {
                        // If parseOpenLockExt itself throws, this case only logs, and no receiver
                        // is told.
                        Log.e(tag, "2?????????? " + e.toString());
                    }
                    break;
                case "1C":
                case "1F": {
                    int lockRespType = 1, respType2 = 0;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse1C(list, payload);

                        // 1C and 1F share parse1C. Field 0 goes out wrapped in a one-element
                        // array.
                        lockRespType = CommandBuilder.toInt(list.get(1));
                        respType2 = CommandBuilder.toInt(list.get(2));

                        if (listener != null) {
                            try {
                                listener.onOpenLockResult(lockRespType, respType2, new String[]{list.get(0)});
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {

                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onOpenLockResult(lockRespType, respType2, new String[]{list.get(0)});
                                }
                            } catch (Exception e) {
                            }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                // The array is empty here, so a receiver cannot rely on index 0
                                // when parsing failed.
                                listener.onOpenLockResult(lockRespType, respType2, new String[]{});
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onOpenLockResult(lockRespType, respType2, new String[]{});
                            } catch (Exception ex) {
                            }

                    }
                    break;
                }
                case "7F": {
                    int lResult1 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse7F(list, payload);

                        lResult1 = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult7F(lResult1);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult7F(lResult1);
                            } catch (Exception ex) {
                            }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult7F(lResult1);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult7F(lResult1);
                                }
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "7E": {
                    int lResult1 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse7E(list, payload);

                        lResult1 = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult7E(lResult1);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult7E(lResult1);
                            } catch (Exception ex) {
                            }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult7E(lResult1);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult7E(lResult1);
                                }
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "22":

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse22(list, payload);

                        // Field 4 is passed as a string without conversion, and field 5 becomes
                        // electricity. All four conversions must succeed; otherwise every receiver
                        // gets -8 with zeros and an empty string.
                        int initLockRespType = CommandBuilder.toInt(list.get(1)), initLockResult = CommandBuilder.toInt(list.get(2)),
                                initLockTimestamp = CommandBuilder.toInt(list.get(3)), electricity = CommandBuilder.toInt(list.get(5));

                        if (listener != null) {
                            try {
                                listener.onResult22(initLockRespType, initLockResult, initLockTimestamp, list.get(4),
                                        electricity);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult22(initLockRespType, initLockResult, initLockTimestamp,
                                            list.get(4), electricity);
                                }
                            } catch (Exception ex) {
                            }
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                // A failed 22 reply is marked with -8, not the -3 used by 7A, 15
                                // and 16.
                                listener.onResult22(-8, 0, 0, "", 0);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult22(-8, 0, 0, "", 0);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case "23": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse23(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult23(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult23(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult23(result);
                            } catch (Exception ex) {
                            }
                        }

                        // the other listeners are not notified here
                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();
                            listeners.get(locklitener).booleanValue();
                        }
                    }
                    break;
                }
                case "27": {
                    int lResult = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse27(list, payload);

                        lResult = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult27(lResult);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult27(lResult);
                                }
                            } catch (Exception ex) {
                            }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult27(lResult);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult27(lResult);
                                }
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "26": {
                    int lResult1 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse26(list, payload);

                        lResult1 = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult26(lResult1);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult26(lResult1);
                                }
                            } catch (Exception ex) {
                            }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult26(lResult1);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult26(lResult1);
                                }
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "24": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse24(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult24(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult24(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult24(result);
                            } catch (Exception e2) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult24(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "28": {
                    int lResult1 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse28(list, payload);

                        lResult1 = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult28(lResult1);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult28(lResult1);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult28(lResult1);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult28(lResult1);
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "7C": {
                    // values that could not be read keep these defaults
                    int initLockRespType = 1, initLockResult = 0, initLockTimestamp = 0, systemTime = 0,
                            systemEvent = 0, systemStatus = 0, electricity = 0;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse7C(list, payload);

                        // Fields 1 to 7 are read in order. Each successful read overwrites its
                        // default, so a partial read reaches the main listener through the catch
                        // below.
                        initLockRespType = CommandBuilder.toInt(list.get(1));
                        initLockResult = CommandBuilder.toInt(list.get(2));
                        initLockTimestamp = CommandBuilder.toInt(list.get(3));
                        systemTime = CommandBuilder.toInt(list.get(4));
                        systemEvent = CommandBuilder.toInt(list.get(5));
                        systemStatus = CommandBuilder.toInt(list.get(6));
                        electricity = CommandBuilder.toInt(list.get(7));

                        if (listener != null) {
                            try {
                                listener.onResult7C(initLockRespType, initLockResult, initLockTimestamp, systemTime,
                                        systemEvent, systemStatus, electricity);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult7C(initLockRespType, initLockResult, initLockTimestamp,
                                            systemTime, systemEvent, systemStatus, electricity);
                                }
                            } catch (Exception ex) {
                            }
                        }

                    } catch (Exception e) {
                        // Only the main listener hears of a failed 7C reply. It gets the values
                        // read before the failure, with defaults after it. There is no null check
                        // here; with no main listener, the NullPointerException is absorbed by
                        // this catch.
                        try {
                            listener.onResult7C(initLockRespType, initLockResult, initLockTimestamp, systemTime,
                                    systemEvent, systemStatus, electricity);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "7D": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse7D(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult7D(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult7D(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        // Only the main listener hears of a failed 7D reply.
                        this.listener.onResult7D(result);
                    }
                    break;
                }
                case "02": {
                    int lResult = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse02(list, payload);

                        lResult = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult02(lResult);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult02(lResult);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        // Only the main listener hears of a failed 02 reply. If it is null, the
                        // NullPointerException is absorbed by this catch.
                        try {
                            this.listener.onResult02(lResult);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "0B": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse0B(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult0B(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult0B(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        // Only the main listener hears of a failed 0B reply, always with result 1.
                        try {
                            this.listener.onResult0B(result);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "07": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse07(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult07(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult07(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        // Only the main listener hears of a failed 07 reply, always with result 1.
                        try {
                            this.listener.onResult07(result);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "79": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse79(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult79(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult79(result);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult79(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult79(result);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "41": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse41(list, payload);

                        result = CommandBuilder.toInt(list.get(1));
                        // Fields 2 and 3 are converted with toInt and then turned back into
                        // decimal strings. If either one fails to convert, the whole reply goes
                        // down the failure path.
                        String secInSystem = CommandBuilder.toInt(list.get(2)) + "", myTime = CommandBuilder.toInt(list.get(3)) + "";
                        String extra1, extra2;

                        // Fields 4 and 5 are read only when at least six fields are present;
                        // otherwise both extras are empty. The fourth argument of onResult41Ext is
                        // always empty.
                        if (list.size() >= 6) {
                            extra1 = CommandBuilder.toInt(list.get(4)) + "";
                            extra2 = CommandBuilder.toInt(list.get(5)) + "";
                        } else {
                            extra2 = "";
                            extra1 = "";
                        }

                        if (this.listener != null) {
                            try {
                                this.listener.onResult41(result, secInSystem, myTime);
                                // onResult41Ext shares a try with onResult41, so it is skipped for
                                // any receiver whose onResult41 throws.
                                this.listener.onResult41Ext(result, secInSystem, myTime, "", extra1, extra2);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult41(result, secInSystem, myTime);
                                    locklitener.onResult41Ext(result, secInSystem, myTime, "", extra1, extra2);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                // If field 1 was read before the failure, result keeps the board's
                                // value, so a failed reply can carry a real status with empty
                                // strings beside it. Otherwise it is 1.
                                this.listener.onResult41(result, "", "");
                                this.listener.onResult41Ext(result, "", "", "", "", "");
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult41(result, "", "");
                                    locklitener.onResult41Ext(result, "", "", "", "", "");
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "42": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();

                        CommandBuilder.parse42(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult42(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult42(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult42(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult42(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "43": {
                    List<String> values = new ArrayList<>();
                    int lockRespType = 1, lockResult = 0, result = 0;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse43(list, payload);

                        lockRespType = CommandBuilder.toInt(list.get(1));
                        lockResult = CommandBuilder.toInt(list.get(2));
                        result = CommandBuilder.toInt(list.get(3));

                        // Index 4 is skipped and values start at index 5. values is created before
                        // the try, so a conversion that fails part way leaves the earlier entries
                        // in it, and the failure path passes that partial list on. With fields 5
                        // and 6 good and field 7 bad, two values are reported.
                        for (int i = 5; i < list.size(); i++)
                            values.add("" + CommandBuilder.toInt(list.get(i)));

                        if (listener != null) {
                            try {
                                listener.onResult43(lockRespType, lockResult, result, values);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult43(lockRespType, lockResult, result, values);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult43(lockRespType, lockResult, result, values);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult43(lockRespType, lockResult, result, values);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "44": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse44(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult44(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            // From this case to the last one, the flag lookup sits outside the
                            // per-listener try, and only the callback is guarded. An exception
                            // from the lookup leaves this walk and enters the outer catch. There
                            // the walk goes on with the same iterator, and the fallback result
                            // goes to the remaining listeners.
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult44(result);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult44(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult44(result);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "45": {
                    int lockRespType = 1;

                    try {
                        List<String> lst = new ArrayList<>();
                        CommandBuilder.parse45(lst, payload);

                        // This case parses into its own list, lst. The shared list variable is
                        // left as it was.
                        lockRespType = CommandBuilder.toInt(lst.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult45(lockRespType);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult45(lockRespType);
                                } catch (final Exception e) {
                                }
                            }
                        }

                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult45(lockRespType);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult45(lockRespType);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "46": {
                    List<List<String>> result = null;
                    int lockRespType = 1, lockDateResult = 0, count = 0;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse46(list, payload);
                        lockRespType = CommandBuilder.toInt(list.get(1));
                        lockDateResult = CommandBuilder.toInt(list.get(2));
                        // count is taken from the board as sent and is not compared with the
                        // number of records built below, so the two can differ.
                        count = CommandBuilder.toInt(list.get(3));
                        // result stays null until here. A failure in parse46 or in fields 1 to 3
                        // hands null records to the callbacks below. A failure inside the loop
                        // hands over the complete records built so far.
                        result = new ArrayList<>();
                        // the records follow in groups of four fields
                        for (int i = 4, max = list.size(); i < max; ) {
                            // Each pass reads four fields with no size check. If the fields after
                            // index 3 are not a multiple of four, list.get throws on the short
                            // group and the failure path runs. For example, 14 fields give records
                            // from 4-7 and 8-11, then get(14) throws, so two records are reported.
                            List<String> results = new ArrayList<>();
                            results.add(list.get(i));
                            i++;
                            results.add(list.get(i));
                            i++;
                            results.add(list.get(i));
                            i++;
                            results.add(list.get(i));
                            i++;

                            result.add(results);
                        }

                        if (listener != null) {
                            try {
                                listener.onResult46(lockRespType, lockDateResult, count, result);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult46(lockRespType, lockDateResult, count, result);
                                } catch (final Exception e) {
                                }
                            }
                        }

                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult46(lockRespType, lockDateResult, count, result);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult46(lockRespType, lockDateResult, count, result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }

                    break;
                }
                case "47": {
                    int lResult1 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse47(list, payload);

                        lResult1 = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult47(lResult1);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult47(lResult1);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult47(lResult1);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult47(lResult1);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "54": {
                    int result = 1;
                    String boardStatus = "";

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse54(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        // the status is only read when a main listener is set
                        if (listener != null) {
                            try {
                                // The status is field 3 and is optional; with three or fewer
                                // fields it stays empty.
                                if (list.size() > 3)
                                    boardStatus = list.get(3);
                                listener.onResult54(result, boardStatus);
                            } catch (Exception ex) {
                            }
                        }

                        // Receivers here get boardStatus as set in the main listener's block. With
                        // no main listener, they always get an empty status, even when the board
                        // sent a fourth field.
                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult54(result, boardStatus);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult54(result, boardStatus);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult54(result, boardStatus);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }

                    break;
                }
                case "53": {
                    int result1 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse53(list, payload);
                        result1 = CommandBuilder.toInt(list.get(1));
                        if (listener != null) {
                            try {
                                listener.onResult53(result1);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();
                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult53(result1);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult53(result1);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult53(result1);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "6E": {
                    int result2 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse6E(list, payload);

                        result2 = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                // These fields go through Integer.parseInt, not
                                // CommandBuilder.toInt, so each must be a decimal string. A field
                                // that fails here is caught per receiver, and that receiver gets
                                // no call at all. The zero fallback below is not used in that
                                // case.
                                listener.onResult6E(result2, Integer.parseInt(list.get(2)), Integer.parseInt(list.get(3)), Integer.parseInt(list.get(4)), Integer.parseInt(list.get(5)), Integer.parseInt(list.get(6)));
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6E(result2, Integer.parseInt(list.get(2)), Integer.parseInt(list.get(3)), Integer.parseInt(list.get(4)), Integer.parseInt(list.get(5)), Integer.parseInt(list.get(6)));
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                // This path is reached only when parse6E or the conversion of
                                // field 1 throws, so result2 is always 1 here, with all five extra
                                // values 0.
                                listener.onResult6E(result2, 0, 0, 0, 0, 0);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6E(result2, 0, 0, 0, 0, 0);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "6D": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse6D(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult6D(result);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6D(result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult6D(result);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6D(result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "6F": {
                    int result2 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse6F(list, payload);

                        result2 = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult6F(result2);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6F(result2);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult6F(result2);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6F(result2);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "85": {
                    int result2 = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse85(list, payload);

                        result2 = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult85(result2);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult85(result2);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult85(result2);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult85(result2);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }

            }
        }
    }

}
