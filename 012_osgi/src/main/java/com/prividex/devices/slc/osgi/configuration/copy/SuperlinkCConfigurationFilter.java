/*
 * Defines the tree of filters that choose which stored record keys a configuration copy touches.
 * Each constant that has a parent adds itself to that parent's child list while it is being
 * constructed, so the tree is complete once the enum is initialised. Root constants carry no keys
 * and only group their children, while the leaf constants list the record keys returned by
 * getRecordsToFilter. A child takes its access level from its parent, and roots fall back to
 * Installer, so every constant here ends up at Installer.
 */
package com.prividex.devices.slc.osgi.configuration.copy;

import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.configuration.copy.api.ConfigurationFilters;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.osgi.accesslevel.api.AccessLevelControl;
import com.prividex.tasks.superlinkc.SuperlinkCEncoderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ConfigurationFilters
public enum SuperlinkCConfigurationFilter implements ITranslateableEnum, ConfigurationFilter<SuperlinkCConfigurationFilter>, SuperlinkCEncoderConstants {

  /**
   * Roots pass no keys, so their key array is empty and getRecordsToFilter returns an empty list.
   */
  @ConfigurationFilters                       @TranslationKey("Data")                   DATA                  (null, true, true),
  @ConfigurationFilters                       @TranslationKey("Device")                 DEVICE                (null, true, true),
  /**
   * Uses the parent-plus-keys constructor, so this is selected and enabled and takes DEVICE's
   * access level, Installer.
   */
  @ConfigurationFilters                       @TranslationKey("General settings")       NETWORK               (DEVICE,
      //  Timeout
      "Timeout1-0-0-0",
      "Timeout1-1-0-0"),
  @ConfigurationFilters                       @TranslationKey("Network")                GENERAL_SETTINGS      (DEVICE,
  "DeviceSpecificValue4-1-0-0-0"),
  @ConfigurationFilters                       @TranslationKey("Security")               SECURITY              (null, true, true),
 
  /**
   * The six keys differ only in their third number, 0 to 5; CERTIFICATE_B uses the same pattern
   * with 3 in place of 2.
   */
  @ConfigurationFilters                       @TranslationKey("Certificate authority A")    CERTIFICATE_A             (SECURITY,
      "SecurityKey-0-2-0-0",
      "SecurityKey-0-2-1-0",
      "SecurityKey-0-2-2-0",
      "SecurityKey-0-2-3-0",
      "SecurityKey-0-2-4-0",
      "SecurityKey-0-2-5-0"),
  @ConfigurationFilters                       @TranslationKey("Certificate authority B")    CERTIFICATE_B             (SECURITY,
      "SecurityKey-0-3-0-0",
      "SecurityKey-0-3-1-0",
      "SecurityKey-0-3-2-0",
      "SecurityKey-0-3-3-0",
      "SecurityKey-0-3-4-0",
      "SecurityKey-0-3-5-0");

  private final SuperlinkCConfigurationFilter parent;
  private final AccessLevelControl.AccessLevel accessLevel;
  private final boolean selected;
  private final boolean enabled;
  /**
   * Starts empty and is filled by the children's constructors; getChildren hands out this same
   * mutable list.
   */
  private List<ConfigurationFilter> childList = new ArrayList<>();
  private String[] keys;

  /**
   * The access level is the parent's when there is one, else Installer. For example, CERTIFICATE_A
   * asks SECURITY, which has no parent and so holds Installer.
   */
  private SuperlinkCConfigurationFilter(SuperlinkCConfigurationFilter parent, boolean selected, boolean enabled, String... key) {
    this(parent, parent != null ? parent.getAccessLevel() : AccessLevelControl.AccessLevel.Installer, selected, enabled, key);
  }

  private SuperlinkCConfigurationFilter(SuperlinkCConfigurationFilter parent, String... key) {
    this(parent, true, true, key);
  }

  /**
   * The accessLevel argument is used only for a root; a child still inherits its parent's level.
   */
  private SuperlinkCConfigurationFilter(SuperlinkCConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel, String... key) {
    this(parent, parent != null ? parent.getAccessLevel() : accessLevel, true, true, key);
  }

  private SuperlinkCConfigurationFilter(SuperlinkCConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel, boolean selected, boolean enabled, String... key) {
    this.parent = parent;
    this.accessLevel = accessLevel;
    this.selected = selected;
    this.enabled = enabled;
    if (parent != null) {
      // The parent is already constructed because enum constants are initialised in declaration
      // order, so a parent must be declared before its children.
      parent.addChild(this);
    }
    this.keys = key;
  }

  private void addChild(SuperlinkCConfigurationFilter child) {
    childList.add(child);
  }

  @Override
  public SuperlinkCConfigurationFilter getParent() {
    return parent;
  }

  @Override
  public List<ConfigurationFilter> getChildren() {
    return childList;
  }

  @Override
  public List<String> getRecordsToFilter() {
    // Arrays.asList wraps the key array in a fixed-size list, so callers cannot add or remove keys
    // through it.
    return Arrays.asList(keys);
  }

  @Override
  public AccessLevelControl.AccessLevel getAccessLevel() {
    return accessLevel;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public String getName() {
    // Returns the constant name, such as CERTIFICATE_A, not the text in its translation key.
    return name();
  }
  
}
