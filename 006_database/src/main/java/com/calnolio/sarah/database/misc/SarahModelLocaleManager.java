/*
 * Server-side ModelLocaleManager whose translate uses names stored as attributes on the target
 * object. While a database access is in progress and the target ID is positive, it loads the
 * object. If the object is Attributable, translate returns the attribute value stored under the
 * thread's model-locale key. If there is none, it uses the value stored under "uilocale_" plus the
 * UI locale key, and otherwise it falls back to the superclass. getKey takes the model-locale key
 * from the thread and falls back to a global key, while setKey always throws.
 */
package com.calnolio.sarah.database.misc;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.DatabaseAccess;

import org.jetbrains.annotations.NotNull;

public class SarahModelLocaleManager
    extends ModelLocaleManager
{
  private SarahModelLocaleManager()
  {
    // nothing to do
  }
  
  public static ApplicationComponentBuilder createApplicationComponentBuilder()
  {
    // The builder creates instances through the private constructor.
    return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID,
        false, SarahModelLocaleManager::new);
  }

  @Override
  @NotNull
  public NameData translate(long target, @NotNull NameData nameData, UITranslationService uiLocale)
  {
    // Outside a database access, or for target IDs of zero or below, no object is loaded and the
    // superclass translates.
    if (DatabaseAccess.isInProgress() && target > 0) {
      final Identifiable obj = IdentifiableManager.current()
          .getIdentifiableThrowRuntimeException(target);
      if (obj instanceof Attributable) {
        final AttributeValueModel avm = ModelRoot.current().getAttributeValueModel();
        final String key = getKey();
        final String specialName = (String) avm.getAttributeValue((Attributable) obj, key);
        // Under the global key the stored value is ignored, so the per-UI-locale attribute is
        // tried next.
        if (!key.equals("____ global_key___") && specialName != null
            && specialName.length() != 0) {
          return (NameData) Name.safeValueOf(specialName);
        }
        else {
          return translateByAttribute(target, (Attributable) obj, uiLocale);
        }
      }
    }
    return super.translate(target, nameData, uiLocale);
  }

  @NotNull
  private NameData translateByAttribute(long target, Attributable obj,
      UITranslationService uiLocale)
  {
    // For a UI locale key k, the attribute name is "uilocale_k".
    final String localeKey = "uilocale_" + uiLocale.getKey();
    final AttributeValueModel avm = ModelRoot.current().getAttributeValueModel();
    final String specialName = (String) avm.getAttributeValue(obj, localeKey);
    if (specialName == null || specialName.length() == 0) {
      // The fallback passes the object's own name data, not the nameData given to translate.
      return super.translate(target, obj.getNameData(), uiLocale);
    }
    else {
      return (NameData) Name.safeValueOf(specialName);
    }
  }

  public void setKey(String key)
  {
    throw new UnsupportedOperationException("snh: ModelLocale should not be set on the server!");
  }

  public String getKey()
  {
    final String modelLocale = getThreadModelLocaleKey();
    // With no model locale set on the thread, the global key is used, which makes translate skip
    // to the per-UI-locale attribute.
    return modelLocale != null ? modelLocale : "____ global_key___";
  }
}
