/*
 * A Retrofit converter from a response body to BaseCallModel, shared as a single instance through
 * INSTANCE.
 */
package com.galbevel.jujias.net;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class StringConverter implements Converter<ResponseBody, BaseCallModel> {
        public static final StringConverter INSTANCE = new StringConverter();

        @Override
        public BaseCallModel convert(ResponseBody value) throws IOException {
            return null;
        }
    }
