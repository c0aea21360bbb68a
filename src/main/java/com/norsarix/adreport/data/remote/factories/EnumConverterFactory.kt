package com.norsarix.adreport.data.remote.factories

import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Gives enums their name where Retrofit wants a string, as in query parameters.
 */
class EnumConverterFactory : Converter.Factory() {
  override fun stringConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, String>? =
    if (type is Class<*> && type.isEnum) Converter<Enum<*>, String> { it.name } else null
}
