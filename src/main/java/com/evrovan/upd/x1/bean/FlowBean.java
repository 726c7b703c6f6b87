/*
 * Holds one feed event as an id, a numeric type, text, a stamp and a raw JSON string, config, and
 * decodes that JSON into a typed payload on demand. The constants are the type codes;
 * convert(Gson) switches on type and parses config with the caller's Gson into the matching static
 * nested class, storing the result in data. Call order matters: type and config must be filled in
 * before convert, and data stays unset until convert runs. The nested classes are plain field
 * holders for each payload shape.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * T is erased at run time, so the cast in convert is unchecked; whoever reads data must pick a T
 * that matches the class chosen by type, or a ClassCastException is thrown at that read, not
 * inside convert.
 */
public class FlowBean<T> implements Serializable {
    /**
     * Type codes that convert switches on, one per nested payload class; the shown codes run 1 to
     * 24 with no gaps.
     */
    public static final int TYPE_MORNING = 1;
    public static final int TYPE_STORY = 2;
    public static final int TYPE_BIND = 3;
    public static final int TYPE_ALARM = 4;
    public static final int TYPE_FENCE = 5;
    public static final int TYPE_PHONE_CALL_IN = 6;
    public static final int TYPE_PHONE_CALL_OUT = 7;
    public static final int TYPE_PHONE_CALL_OUT_REJECT = 8;
    public static final int TYPE_SOS = 9;
    public static final int TYPE_SPORT = 10;
    public static final int TYPE_WEATHER = 11;
    public static final int TYPE_GUIDE = 12;
    public static final int TYPE_FRIEND = 13;
    public static final int TYPE_GUIDE_ANOTHER = 14;
    public static final int TYPE_SPORT_MEDAL = 15;  // 运动勋章
    public static final int TYPE_SPORT_SUMMARY = 16;     // 运动汇总
    public static final int TYPE_DEL_FRIEND = 17;
    public static final int TYPE_UNBIND = 18;
    public static final int TYPE_PHONE_CALL_IN_REJECT = 19;
    public static final int TYPE_VIDEO_CALL_IN_SUCCESS = 20;
    public static final int TYPE_VIDEO_CALL_IN_FAILURE = 21;
    public static final int TYPE_VIDEO_CALL_OUT_SUCCESS = 22;
    public static final int TYPE_VIDEO_CALL_OUT_FAILURE = 23;
    public static final int TYPE_HABIT = 24;   // 习惯养成



    public long id;
    /**
     * Chooses the payload class in convert; a value with no matching case, such as 0 or 25, leaves
     * data as it was.
     */
    public int type;
    public String content;
    public long stamp;
    /**
     * Raw JSON for the payload; null makes convert return at once without touching data.
     */
    public String config;
    /**
     * Filled only by convert; stays null on a fresh instance, and with Java serialization its
     * runtime object must itself be Serializable.
     */
    public T data;

    /**
     * Parses config with the given Gson into the class picked by type and stores it in data; for
     * example, type 11 with config {"location":"x"} yields a Weather whose location is "x".
     * Malformed JSON makes Gson throw, and data keeps its old value.
     */
    public void convert(Gson gson) {
        // Returns early so Gson is never handed a null string and any earlier data is kept.
        if (config == null) {
            return;
        }
        // Has no default branch, so an unknown type is silently ignored rather than failing.
        switch (type) {
            case TYPE_MORNING:
                data = (T) gson.fromJson(config, Morning.class);
                break;
            case TYPE_STORY:
                data = (T) gson.fromJson(config, Story.class);
                break;
            case TYPE_BIND:
                data = (T) gson.fromJson(config, Bind.class);
                break;
            case TYPE_ALARM:
                data = (T) gson.fromJson(config, Alarm.class);
                break;
            case TYPE_FENCE:
                data = (T) gson.fromJson(config, Fence.class);
                break;
            case TYPE_PHONE_CALL_IN:
                data = (T) gson.fromJson(config, PhoneCallIn.class);
                break;
            case TYPE_PHONE_CALL_OUT:
                data = (T) gson.fromJson(config, PhoneCallOut.class);
                break;
            case TYPE_PHONE_CALL_OUT_REJECT:
                data = (T) gson.fromJson(config, PhoneCallOutReject.class);
                break;
            case TYPE_SOS:
                data = (T) gson.fromJson(config, Sos.class);
                break;
            case TYPE_SPORT:
                data = (T) gson.fromJson(config, Sport.class);
                break;
            case TYPE_WEATHER:
                data = (T) gson.fromJson(config, Weather.class);
                break;
            case TYPE_GUIDE:
                data = (T) gson.fromJson(config, Guide.class);
                break;
            case TYPE_FRIEND:
                data = (T) gson.fromJson(config, Friend.class);
                break;
            case TYPE_GUIDE_ANOTHER:
                data = (T) gson.fromJson(config, GuideAnother.class);
                break;
            case TYPE_SPORT_MEDAL:
                data = (T) gson.fromJson(config, SportMedal.class);
                break;
            case TYPE_SPORT_SUMMARY:
                data = (T) gson.fromJson(config, SportSummary.class);
                break;
            case TYPE_DEL_FRIEND:
                data = (T) gson.fromJson(config, DelFriend.class);
                break;
            case TYPE_UNBIND:
                data = (T) gson.fromJson(config, Unbind.class);
                break;
            case TYPE_PHONE_CALL_IN_REJECT:
                data = (T) gson.fromJson(config, PhoneCallInReject.class);
                break;
            case TYPE_VIDEO_CALL_IN_SUCCESS:
                data = (T) gson.fromJson(config, VideoCallInSuccess.class);
                break;
            case TYPE_VIDEO_CALL_IN_FAILURE:
                data = (T) gson.fromJson(config, VideoCallInFailure.class);
                break;
            case TYPE_VIDEO_CALL_OUT_SUCCESS:
                data = (T) gson.fromJson(config, VideoCallOutSuccess.class);
                break;
            case TYPE_VIDEO_CALL_OUT_FAILURE:
                data = (T) gson.fromJson(config, VideoCallOutFailure.class);
                break;
            case TYPE_HABIT:
                data = (T) gson.fromJson(config, Habit.class);
                break;
        }
    }

    /**
     * Nested classes are static, so each payload can be built and serialized without a FlowBean
     * around it.
     */
    public static class Morning implements Serializable {
        public String cover;
        public int len;
        public String name;
        public String voice;
    }

    public static class Story implements Serializable {
        public String cover;
        public int len;
        public String name;
        public int story_id;
        public String voice;
    }

    public static class Bind implements Serializable {
        public String guide;
        public int h;
        public String img;
        public int w;
    }

    /**
     * Has no fields; Gson still returns an instance and skips every JSON key, so only the
     * payload's presence matters.
     */
    public static class Alarm implements Serializable {
    }

    public static class Fence implements Serializable {
        public String action;
        public int h;
        public String img;
        public double lat;
        public double lon;
        public int w;
    }

    /**
     * Same four fields as the call-reject and video-call classes below; len is a String here,
     * unlike the int len of Morning and Story.
     */
    public static class PhoneCallIn implements Serializable {
        public String add;
        public double lat;
        public String len;
        public double lon;
    }

    public static class PhoneCallOut implements Serializable {
        public String add;
        public double lat;
        public String len;
        public double lon;
    }

    /**
     * Swaps len for phone compared with the other call payloads.
     */
    public static class PhoneCallOutReject implements Serializable {
        public String add;
        public double lat;
        public double lon;
        public String phone;
    }

    public static class Sos implements Serializable {
        public String action;
        public int h;
        public String img;
        public double lat;
        public double lon;
        public int w;
    }

    public static class Sport implements Serializable {
        public String action;
        public int h;
        public String img;
        public int w;
    }

    public static class Weather implements Serializable {
        public String location;
    }

    public static class Guide implements Serializable {
        public String action;
    }

    public static class Friend implements Serializable {
        public String head;
        public int id;
        public String name;
    }

    public static class GuideAnother implements Serializable {
        public String type;
    }

    public static class SportMedal implements Serializable {
        public String action;
        public int h;
        public String img;
        public int w;
    }

    public static class SportSummary implements Serializable {
        public int h;
        public String img;
        public int w;
    }

    public static class DelFriend implements Serializable {
        public String head;
        public int id;
        public String name;
    }

    /**
     * Field-free like Alarm; Gson still produces an instance.
     */
    public static class Unbind implements Serializable {
    }

    public static class PhoneCallInReject implements Serializable {
        public String add;
        public double lat;
        public String len;
        public double lon;
    }

    public static class VideoCallInSuccess implements Serializable {
        public String add;
        public double lat;
        public String len;
        public double lon;
    }

    public static class VideoCallInFailure implements Serializable {
        public String add;
        public double lat;
        public String len;
        public double lon;
    }

    public static class VideoCallOutSuccess implements Serializable {
        public String add;
        public double lat;
        public String len;
        public double lon;
    }

    public static class VideoCallOutFailure implements Serializable {
        public String add;
        public double lat;
        public String len;
        public double lon;

        /**
         * The only payload class with its own toString; the others print the default
         * class-name-and-hash form inside FlowBean.toString.
         */
        @Override
        public String toString() {
            return "VideoCallOutFailure{" +
                    "lat=" + lat +
                    ", lon=" + lon +
                    ", add='" + add + '\'' +
                    ", len='" + len + '\'' +
                    '}';
        }
    }

    public static class Habit implements Serializable {
        public  String type;
        public int op;
    }


    /**
     * Prints data through its own toString, so for most payload types that part shows only the
     * class name and hash code.
     */
    @Override
    public String toString() {
        return "FlowBean{" +
                "id=" + id +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", stamp=" + stamp +
                ", config='" + config + '\'' +
                ", data=" + data +
                '}';
    }
}
