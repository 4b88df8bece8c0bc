/*
 * Shows a horizontal row of wheel pickers for choosing a province, a city and an area from a JSON
 * asset. The province list is parsed on a background thread and then posted to the UI thread,
 * which fills the province wheel and only afterwards attaches the selection listeners. The
 * provinces, cities, provinceNames and cityNames fields hold what the wheels currently show, and
 * the three getters read the wheels' current positions against them. setSelectedAddress stores the
 * wanted province and city in selectedProvince and selectedCity, which populateProvinces and
 * setCityAndAreaData read to choose the initial positions.
 */
package com.evneren.flash.widget

import android.content.Context
import android.content.res.AssetManager
import android.widget.LinearLayout
import com.aigestudio.wheelpicker.WheelPicker
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.evneren.flash.R
import java.io.InputStreamReader

class AddressPickerView(context: Context) : LinearLayout(context, null, 0) {
    companion object {
        @JvmStatic
        protected fun loadAreaData(assetManager: AssetManager?): List<Province>? {
            return try {
                val inputStream = assetManager!!.open("area.json")
                val inputStreamReader = InputStreamReader(inputStream)
                val type = object : TypeToken<List<Province>>() {}.type
                inputStreamReader.use { Gson().fromJson<List<Province>>(it, type) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
    /**
     * Mirrors one JSON entry: the "name" key and a "sub" key, which for a province holds its
     * cities and for a city holds plain area names.
     */
    data class Province(
        @SerializedName("name") val name: String?,
        @SerializedName("sub") val cities: List<City>?
    )

    data class City(
        @SerializedName("name") val name: String?,
        @SerializedName("sub") val areas: List<String>?
    )


    private val itemTextSize: Float = 17f
    private val selectedTextSize: Float = 20f
    private val accentColorHex: String = "#353535"

    private var selectedProvince: String? = null
    private var selectedCity: String? = null

    private val provinceNames: MutableList<String?> = mutableListOf()
    private var provinces: List<Province>? = null

    private val cityNames: MutableList<String?> = mutableListOf()
    private var cities: List<City>? = null

    private val assets: AssetManager = context.assets
    private val mWPProvince: WheelPicker = WheelPicker(context)
    private val mWPCity: WheelPicker = WheelPicker(context)
    private val mWPArea: WheelPicker = WheelPicker(context)
    /**
     * Shared template for the wheels: zero width plus weights split the row 1 : 1.5 : 1.5. Each
     * picker gets its own copy, so changing the weight for the next picker leaves earlier ones
     * alone.
     */
    private val wheelLayoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT
    )
    private var selectedProvinceIndex: Int = 0

    /**
     * Null until the data has loaded, or when the wheel position is outside the list.
     */
    val province: String?
        get() = provinces?.getOrNull(mWPProvince.getCurrentItemPosition())?.name

    val city: String?
        get() = cities?.getOrNull(mWPCity.getCurrentItemPosition())?.name

    /**
     * Looks up the area through the city at the city wheel's position and then the area wheel's
     * position.
     */
    val area: String?
        get() = cities?.getOrNull(mWPCity.getCurrentItemPosition())?.areas?.getOrNull(mWPArea.getCurrentItemPosition())


    init {
        wheelLayoutParams.setMargins(0, 5, 0, 5)
        wheelLayoutParams.width = 0
        orientation = HORIZONTAL

        setupPicker(mWPProvince, 1f)
        setupPicker(mWPCity, 1.5f)
        setupPicker(mWPArea, 1.5f)

        // Parsing runs off the UI thread, and post moves filling and listener setup back to the UI
        // thread, where the wheels are changed.
        Thread {
            provinces = loadAreaData(assets)
            post {
                populateProvinces()
                attachListeners()
            }
        }.start()
        // Removes the third child, which is the area wheel, so only the province and city wheels
        // are shown; mWPArea still receives data.
        removeViewAt(2)
    }

    private fun setupPicker(picker: WheelPicker, weight: Float) {
        // Weight must be set on the template before it is copied below.
        this.wheelLayoutParams.weight = weight
        // Converts the sp-like size to pixels and rounds it, e.g. 17 × 2.0 density + 0.5 = 34.5,
        // which truncates to 34.
        picker.setItemTextSize((itemTextSize * resources.displayMetrics.density + 0.5f).toInt())
        picker.setCurved(true)
        picker.setSelectedItemTextColor(context.resources.getColor(R.color.text_primary))
        picker.setIndicator(true)
        picker.setIndicatorColor(context.resources.getColor(R.color.wheel_picker_divider))
        picker.layoutParams = LinearLayout.LayoutParams(wheelLayoutParams)
        this.addView(picker)
    }

    /**
     * Replaces the city list and cityNames for the given province and refills the city wheel. It
     * does nothing if the position or the city list is missing.
     */
    private fun setCityAndAreaData(provincePosition: Int) {
        provinces?.getOrNull(provincePosition)?.run {
            this.cities?.apply {
                this@AddressPickerView.cities = this
                cityNames.clear()
                this.forEach { cityNames.add(it.name) }
                mWPCity.setData(cityNames)
                val cityPosition = cityNames.indexOf(selectedCity).coerceAtLeast(0)
                // `province` here is the view's getter, the name at the province wheel's current
                // position. The stored city is kept only when it belongs to that province;
                // otherwise the wheel goes to 0. A city that is not found gives -1 from indexOf,
                // which is coerced to 0.
                if (selectedCity.isNullOrBlank() || selectedProvince != province) {
                    mWPCity.setSelectedItemPosition(0, false)
                } else {
                    mWPCity.setSelectedItemPosition(cityPosition, false)
                }


                // The area wheel is reset to the areas of the first city in the list, at position
                // 0.
                val defaultArea = this@apply.getOrNull(0)?.areas ?: listOf()
                mWPArea.setData(defaultArea)
                mWPArea.setSelectedItemPosition(0, false)
            }
        }
    }

    /**
     * A null province falls back to selectedProvinceIndex, which is 0.
     */
    fun setSelectedAddress(province: String?, city: String?) {
        selectedCity = city
        selectedProvince = province

        val provincePosition = province?.run {
            provinceNames.indexOf(this)
        } ?: selectedProvinceIndex

        mWPProvince.setSelectedItemPosition(provincePosition, false)
        setCityAndAreaData(provincePosition)
    }

    /**
     * Runs once after loading. A non-blank selectedProvince picks its index, e.g. index 3 in the
     * names; a name that is not found gives -1, which is coerced to 0.
     */
    private fun populateProvinces() {
        provinces!!.forEach { provinceNames.add(it.name) }
        mWPProvince.setData(provinceNames)
        val defProvincePosition = (if (!selectedProvince.isNullOrBlank()) {
            provinceNames.indexOf(selectedProvince)
        } else {
            selectedProvinceIndex
        }).coerceAtLeast(0)

        mWPProvince.setSelectedItemPosition(defProvincePosition)
        setCityAndAreaData(defProvincePosition)
    }

    /**
     * Turning the province wheel rebuilds the city wheel; turning the city wheel swaps the area
     * wheel's data for that city's areas.
     */
    private fun attachListeners() {
        mWPProvince.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                provinces?.get(position)?.run {
                    this.cities?.apply {
                        this@AddressPickerView.cities = this
                        setCityAndAreaData(position)
                    }
                }
            }
        })

        mWPCity.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                cities?.getOrNull(position)?.run {
                    this.areas?.apply { mWPArea.setData(this) }
                }
            }
        })
    }

}
