/*
 * Gson TypeToken subclass capturing MultiLingualData as a reusable parsing type.
 */
package com.briraria.sia.ui.flight

import com.google.gson.reflect.TypeToken
import com.briraria.sia.model.MultiLingualData

class MultiLingualDataToken : TypeToken<MultiLingualData>() {

}
