/*
 * Wraps the health and sport endpoints of HttpPresenter. Each method puts the token from
 * LocalVariable into a string map, sends it, and on a code-200 response with data passes the
 * result to the HttpListener. Most methods also cache the serialized data through
 * HealthDataManager, keyed by user for medals and step history. Network errors reach the listener
 * as onFailure(Throwable). Non-200 codes are mostly silent: the two update calls show a toast, and
 * medicalInfoNewUpdate also calls onFailure().
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.bean.DynamicBean;
import com.evrovan.upd.x1.bean.HealthProfileInfoBean;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.bean.MedicalReportBean;
import com.evrovan.upd.x1.bean.MedicalReportNewBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportHttpManager extends BaseHttpManager {

    //获取健康档案信息
    public static void getMedicalProfile(Context mContext, int refresh, Map<String, String> paramsMap, final HttpListener listener) {
        // token and refresh are put first and the entries of paramsMap are copied afterwards, so a
        // paramsMap key named "refresh" or "token" replaces those values.
        LocalVariable localVar = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", localVar.getToken());
        map.put("refresh", refresh + "");

        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry entry : paramsMap.entrySet()) {
                map.put((String) entry.getKey(), (String) entry.getValue());
            }
        }

        HttpPresenter.getInstance().healthProfileInfo(map, new SubscriberListener<HealthProfileInfoBean>() {
            @Override
            public void onNext(HealthProfileInfoBean entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (entity.getData() != null) {
                        // The data is round-tripped through JSON to get a typed List<ProfileBean>.
                        // The raw form is cached first, so the cache is filled even when the
                        // parsed list turns out empty.
                        String resultStr = new Gson().toJson(entity.getData());
                        Type type = new TypeToken<List<ProfileBean>>() {
                        }.getType();
                        HealthDataManager.saveMedicalProfile(resultStr);

                        List<ProfileBean> lastEntity = gson.fromJson(resultStr, type);
                        if (lastEntity != null && lastEntity.size() > 0) {
                            //需要将当日前的动态设置为已读
                            long stamp = TimestampUtils.getDayFirstTime();
                            for (ProfileBean bean : lastEntity) {
                                if (bean.dynamic != null) {
                                    for (DynamicBean d : bean.dynamic) {
                                        if (d.stamp < stamp) {
                                            d.read = 1;
                                        }
                                    }
                                }
                            }
                            HealthDataManager.saveMedicalProfile(gson.toJson(lastEntity));
                        }

                        if (listener != null) {
                            // The listener receives the parsed list with its read flags,
                            // wrapped in a one-element Object array.
                            listener.onSuccess(new Object[]{lastEntity});
                        }

                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    //获取健康报告
    public static void getMedicalReport(Context mContext, String user_id, float height, float weight, final HttpListener listener) {
        // height and weight are sent as float text, for example 170.0. The listener gets the data
        // re-serialized as a JSON string rather than the bean, and nothing is cached.
        LocalVariable localVar = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", user_id);
        map.put("height", height + "");
        map.put("weight", weight + "");
        map.put("token", localVar.getToken());

        HttpPresenter.getInstance().medicalReportGet(map, new SubscriberListener<HttpData<MedicalReportBean>>() {
            @Override
            public void onNext(HttpData<MedicalReportBean> entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (entity.getData() != null) {
                        String resultStr = new Gson().toJson(entity.getData());
                        if (listener != null) {
                            listener.onSuccess(resultStr);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });

    }

    /**
     * 获取新版健康报告
     *
     * @param user_id
     * @param listener
     */
    public static void getMedicalNewReport(final String user_id, final HttpListener listener) {
        // Unlike getMedicalReport, the bean itself goes to the listener, and nothing is cached.
        LocalVariable localVar = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("token", localVar.getToken());

        HttpPresenter.getInstance().medicalReportNewGet(map, new SubscriberListener<HttpData<MedicalReportNewBean>>() {
            @Override
            public void onNext(HttpData<MedicalReportNewBean> entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (entity.getData() != null) {
                        if (listener != null) {
                            listener.onSuccess(entity.getData());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });

    }

    /**
     * user_id must be non-null because equals is called on it, and it is left out of the request
     * for the local user. paramsMap is copied first, so target_step, height, weight and token
     * overwrite any keys of the same name. For example, paramsMap {"height":"180"} with a height
     * of 175 sends "175.0".
     */
    public static void postMedicalInfoUpdate(Context mContext, final String user_id, Map<String, String> paramsMap, final int targetStep, float height, float weight, final HttpListener listener) {
        LocalVariable localVar = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<String, String>();
        if (!user_id.equals(localVar.getLocalUserId())) {//需要判断是否是本地用户的数据,
            map.put("user_id", user_id);
        }
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry entry : paramsMap.entrySet()) {
                map.put((String) entry.getKey(), (String) entry.getValue());
            }
        }

        map.put("target_step", targetStep + "");
        map.put("height", height + "");
        map.put("weight", weight + "");
        map.put("token", localVar.getToken());
        HttpPresenter.getInstance().medicalInfoUpdate(map, new SubscriberListener<HttpData<List<ProfileBean>>>() {
            @Override
            public void onNext(HttpData<List<ProfileBean>> entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (entity.getData() != null) {
                        String resultStr = new Gson().toJson(entity.getData());
                        // The returned list replaces the same cached medical profile that
                        // getMedicalProfile fills, but without the read-flag pass.
                        HealthDataManager.saveMedicalProfile(resultStr);
                        if (listener != null) {
                            listener.onSuccess(entity.getData());
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(entity.getMessage())) {
                        ToastUtil.showShort(entity.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }


    /**
     * Builds the same request as postMedicalInfoUpdate, except that each target and body value is
     * sent only when it is above zero. Passing 0 leaves that field out, so a paramsMap entry of
     * the same name survives. Nothing is cached here.
     */
    public static void medicalInfoNewUpdate(Context mContext, final String user_id, Map<String, String> paramsMap, final int targetStep, final int targetDurationOut, float height, float weight, final HttpListener listener) {
        LocalVariable localVar = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<String, String>();
        if (!user_id.equals(localVar.getLocalUserId())) {//需要判断是否是本地用户的数据,
            map.put("user_id", user_id);
        }
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry entry : paramsMap.entrySet()) {
                map.put((String) entry.getKey(), (String) entry.getValue());
            }
        }

        if (targetStep > 0) {
            map.put("target_step", targetStep + "");
        }
        if (targetDurationOut > 0) {
            map.put("target_duration_out", targetDurationOut + "");
        }
        if (height > 0) {
            map.put("height", height + "");
        }
        if (weight > 0) {
            map.put("weight", weight + "");
        }
        map.put("token", localVar.getToken());
        HttpPresenter.getInstance().medicalInfoNewUpdate(map, new SubscriberListener<HttpData<MedicalReportNewBean>>() {
            @Override
            public void onNext(HttpData<MedicalReportNewBean> entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (entity.getData() != null) {
                        if (listener != null) {
                            listener.onSuccess(entity.getData());
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(entity.getMessage())) {
                        ToastUtil.showShort(entity.getMessage());
                    }
                    // On a non-200 code, onFailure() is called even when the message is empty and
                    // no toast is shown.
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 获取勋章相关的数据
     *
     * @param mContext
     * @param user_id
     * @param listener
     */
    public static void getMedicalMedals(Context mContext, final String user_id, final HttpListener listener) {
        // Medal data is cached under the given user_id before the listener runs.
        LocalVariable localVar = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("token", localVar.getToken());

        HttpPresenter.getInstance().medicalMedals(map, new SubscriberListener<HttpData<List<MedalBean>>>() {
            @Override
            public void onNext(HttpData<List<MedalBean>> entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (entity.getData() != null) {
                        String resultStr = gson.toJson(entity.getData());
                        //缓存数据
                        HealthDataManager.saveMedicalMedals(user_id, resultStr);
                        if (listener != null) {
                            listener.onSuccess(entity.getData());
                        }

                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 存储和显示步数历史记录的信息
     *
     * @param mContext
     * @param user_id
     * @param listener
     */
    public static void getMedicalStepHistory(Context mContext, final String user_id, final HttpListener listener) {
        // Step history and rank share one per-user cache with getMedicalSport, so whichever call
        // answers last decides what is stored.
        LocalVariable localVar = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("token", localVar.getToken());

        HttpPresenter.getInstance().medicalStepHistory(map, new SubscriberListener<HttpData<StepAllHistoryBean>>() {
            @Override
            public void onNext(HttpData<StepAllHistoryBean> entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (entity.getData() != null) {
                        String resultStr = gson.toJson(entity.getData());
                        HealthDataManager.saveStepHistoryAndRank(user_id, resultStr);
                        if (listener != null) {
                            listener.onSuccess(entity.getData());
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });

    }


    /**
     * 获取运动数据
     *
     * @param mContext
     * @param listener
     */
    public static void getMedicalSport(Context mContext, long time, final String user_id, final HttpListener listener) {
        // time is sent as given, and the result is stored in the same per-user cache as
        // getMedicalStepHistory.
        LocalVariable localVar = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("time", time + "");
        map.put("user_id", user_id);
        map.put("token", localVar.getToken());

        HttpPresenter.getInstance().medicalSport(map, new SubscriberListener<HttpData<StepAllHistoryBean>>() {
            @Override
            public void onNext(HttpData<StepAllHistoryBean> entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (entity.getData() != null) {
                        // Exceptions from caching or from the listener are caught and printed.
                        // onFailure is not called for them, so the listener may not have run at
                        // all.
                        try {

                            String resultStr = gson.toJson(entity.getData());
                            HealthDataManager.saveStepHistoryAndRank(user_id, resultStr);
                            if (listener != null) {
                                listener.onSuccess(entity.getData());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }
}
