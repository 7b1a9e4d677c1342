package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

/**
 * Registered only to signal that slot 2 holds a LoRa module.
 */
public interface Sc5LoraSlot2 { /* Empty Mark Interface */ }
