/*
 * Gives Gson the full FirmwareVersionBean type for deserializing stored version JSON.
 */
package com.evrovan.upd.x1.fragment.timo

import com.google.gson.reflect.TypeToken
import com.evrovan.upd.x1.bean.FirmwareVersionBean

class FirmwareVersionTypeToken internal constructor() : TypeToken<FirmwareVersionBean>()
