package util

import androidx.lifecycle.MutableLiveData

object CountryUtil {
    /** Country display name to ISO code; worldwide has the empty code. */
    val countryCodes = HashMap<String, String>()

    /** The country chosen in the charts. */
    val countryObservable = MutableLiveData<String>()

    fun getCountryCode(name: String): String? = countryCodes[name]
}
