/*
 * Empty marker subtype of SuperProgLicense that the professional interface extends.
 */
package com.prividex.superprog.license;

public interface SuperProgBasicLicense extends SuperProgLicense
{
}
