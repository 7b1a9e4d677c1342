package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

/**
 * Registered only to signal that slot 1 holds a LoRa module.
 */
public interface Sc5LoraSlot1 { /* Empty Mark Interface */ }
