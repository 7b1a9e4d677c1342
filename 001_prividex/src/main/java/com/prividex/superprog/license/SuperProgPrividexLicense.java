/*
 * Empty marker at the end of the basic, professional, Prividex interface chain.
 */
package com.prividex.superprog.license;

public interface SuperProgPrividexLicense extends SuperProgProfessionalLicense
{
}
