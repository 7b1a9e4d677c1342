/*
 * Empty marker interface that types product licenses as SonLicense.
 */
package com.prividex.superprog.license;

import com.prividex.license.SonLicense;

public interface SuperProgLicense extends SonLicense
{
}
