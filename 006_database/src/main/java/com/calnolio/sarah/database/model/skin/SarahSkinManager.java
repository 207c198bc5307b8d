/*
 * Resolves display names and skins for Skinnable objects through one shared enum instance that
 * holds no fields. Both public methods read the skinnable's name data type and pick one resolver
 * for it (Name, NameAndAttributes or UIName). Each resolver then branches on the runtime kind of
 * the skinnable: Identifiable or Attributable objects go to SkinUtil, which reads the current
 * model root, and Resource objects fall back to their path string. Any other name data type or
 * kind of skinnable raises IllegalStateException.
 */
package com.calnolio.sarah.database.model.skin;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.database.model.attribute.Attributable;

import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Skin;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import calnolio.api.rest.Resource;
import calnolio.api.rest.Skinnable;
import calnolio.api.rest.imdb.SkinManager;

import org.jetbrains.annotations.NotNull;

public enum SarahSkinManager
  implements SkinManager
{
  /**
   * The single instance that every caller shares.
   */
  INSTANCE;
  
  /**
   * Returns a bare Name; for the NameAndAttributes type this gives the user-defined localized name
   * and drops the attribute values.
   */
  public Name getNameFor(@NotNull Skinnable skinnable)
  {
    return resolveName(skinnable);
  }
  
  /**
   * Wraps the resolved name data in a Skin; unlike getNameFor, the NameAndAttributes case keeps
   * the attribute map inside the skin.
   */
  public Skin getSkinFor(@NotNull Skinnable skinnable)
  {
    return resolveSkin(skinnable);
  }
  
  private Skin resolveSkin(@NotNull Skinnable skinnable)
  {
    NameData.NameDataType nameDataType = skinnable.getNameDataType();
    // Types are compared by reference, so only the exact TYPE constants match.
    if (nameDataType == Name.TYPE) {
      return Skin.valueOf((NameData)resolveTextName(skinnable));
    }
    if (nameDataType == NameAndAttributes.TYPE) {
      return Skin.valueOf((NameData)resolveNameAndAttributes(skinnable));
    }
    if (nameDataType == UIName.TYPE) {
      return Skin.valueOf((NameData)resolveUIName(skinnable));
    }
    // Reached for any name data type that this chain of checks does not list.
    throw new IllegalStateException("snh: unknown name data type: " + nameDataType);
  }
  
  private Name resolveName(@NotNull Skinnable skinnable)
  {
    NameData.NameDataType nameDataType = skinnable.getNameDataType();
    if (nameDataType == Name.TYPE) {
      return resolveTextName(skinnable);
    }
    if (nameDataType == NameAndAttributes.TYPE) {
      return resolveUserDefinedName(skinnable);
    }
    if (nameDataType == UIName.TYPE) {
      return resolveUIDisplayName(skinnable);
    }
    throw new IllegalStateException("snh: unknown name data type: " + nameDataType);
  }
  
  /**
   * An Identifiable whose name data is already a Name is returned unchanged; any other name data
   * is reduced to its global name. The Identifiable check comes first, so an object that is also a
   * Resource never uses its path here.
   */
  private Name resolveTextName(@NotNull Skinnable skinnable)
  {
    if ((skinnable instanceof Identifiable))
    {
      NameData nameData = ((Identifiable)skinnable).getNameData();
      if ((nameData instanceof Name)) {
        return (Name)nameData;
      }
      return Name.valueOf(((Identifiable)skinnable).getNameData().getGlobalName());
    }
    if ((skinnable instanceof Resource)) {
      return Name.valueOf(((Resource)skinnable).getPath().stringValue());
    }
    throw new IllegalStateException("snh: unknown type of skinnable: " + skinnable.getClass());
  }
  
  /**
   * Attributable objects get their global name plus their typed attribute values; a Resource gets
   * its path as the name and no attributes.
   */
  private NameAndAttributes resolveNameAndAttributes(@NotNull Skinnable skinnable)
  {
    if ((skinnable instanceof Attributable))
    {
      return SkinUtil.createNameAndAttributes((Attributable)skinnable);
    }
    if ((skinnable instanceof Resource))
    {
      return NameAndAttributes.valueOf(Name.valueOf(((Resource)skinnable).getPath().stringValue()));
    }
    throw new IllegalStateException("snh: unknown type of skinnable: " + skinnable.getClass());
  }
  
  /**
   * For an Identifiable the name comes from its per-language attribute, with the formatted model
   * locale name as fallback.
   */
  private Name resolveUserDefinedName(@NotNull Skinnable skinnable)
  {
    if ((skinnable instanceof Identifiable)) {
      return SkinUtil.getUserDefinedName((Identifiable)skinnable);
    }
    if ((skinnable instanceof Resource)) {
      return Name.valueOf(((Resource)skinnable).getPath().stringValue());
    }
    throw new IllegalStateException("snh: unknown type of skinnable: " + skinnable.getClass());
  }
  
  /**
   * An Identifiable keeps its existing UIName or has its global name wrapped; a Resource's path is
   * wrapped as a GLOBAL UIName.
   */
  private UIName resolveUIName(@NotNull Skinnable skinnable)
  {
    if ((skinnable instanceof Identifiable)) {
      return SkinUtil.createUIName((Identifiable)skinnable);
    }
    if ((skinnable instanceof Resource))
    {
      return UIName.GLOBAL(((Resource)skinnable).getPath().stringValue());
    }
    throw new IllegalStateException("snh: unknown type of skinnable: " + skinnable.getClass());
  }
  
  /**
   * Identifiables get their model locale name formatted for display; resources again fall back to
   * their path.
   */
  private Name resolveUIDisplayName(@NotNull Skinnable skinnable)
  {
    if ((skinnable instanceof Identifiable)) {
      return SkinUtil.getUIName((Identifiable)skinnable);
    }
    if ((skinnable instanceof Resource)) {
      return Name.valueOf(((Resource)skinnable).getPath().stringValue());
    }
    throw new IllegalStateException("snh: unknown type of skinnable: " + skinnable.getClass());
  }
}
