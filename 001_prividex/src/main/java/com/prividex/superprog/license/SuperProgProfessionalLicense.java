/*
 * Empty marker between the basic and Prividex license interfaces.
 */
package com.prividex.superprog.license;

public interface SuperProgProfessionalLicense extends SuperProgBasicLicense
{
}
