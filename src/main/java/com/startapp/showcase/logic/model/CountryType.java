package com.startapp.showcase.logic.model;

import com.startapp.showcase.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries an ad request can be made for. "Current" is no override; the others are country
 * codes, passed as they are.
 */
public enum CountryType {
    CURRENT(Constants.DEFAULT_COUNTRY), US("US"), GB("GB"), DE("DE"), FR("FR"), IN("IN");

    private final String countryName;

    CountryType(String countryName) {
        this.countryName = countryName;
    }

    public static List<String> getCountriesNamesAsList() {
        List<String> names = new ArrayList<String>();
        for (CountryType country : values()) {
            names.add(country.countryName);
        }
        return names;
    }
}
