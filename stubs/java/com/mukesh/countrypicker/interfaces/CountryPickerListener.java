// Stand-in for com.mukesh.countrypicker's CountryPickerListener (not served by any reachable
// registry), written from International's country button: told which country was tapped.
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {

    /**
     * name is the country's display name, code its ISO 3166 two-letter code. The stand-in has no
     * dialling codes and no flags: dialCode is "" and flagDrawableResID is 0 (no drawable).
     */
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
