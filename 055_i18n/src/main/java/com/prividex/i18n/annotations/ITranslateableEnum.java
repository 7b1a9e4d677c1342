/*
 * Marker interface, itself annotated TranslateableEnum, bound to an enum type.
 */
package com.prividex.i18n.annotations;

@TranslateableEnum
public interface ITranslateableEnum<T extends Enum<T>> {}
