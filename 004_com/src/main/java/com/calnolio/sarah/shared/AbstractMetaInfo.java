package com.calnolio.sarah.shared;

import com.calnolio.lisa.help.HelpID;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * Super class for meta information classes to handle the name translation
 */
public abstract class AbstractMetaInfo implements Comparable
{
   /**
    * ID of this meta-information
    */
   private int id;

   /**
    * Name of this meta-information
    */
   private UIName name;

   /**
    * Java class name of this meta-information
    */
   private String className;

   /**
    * Help ID of this information
    */
   private HelpID helpID;

   /**
    * Constructor
    * @param id id of this meta info
    * @param name name of this meta info
    * @param className java class of this meta info
    * @param helpID help id of this meta info
    */
   protected AbstractMetaInfo(int id, @NotNull UIName name, String className, HelpID helpID)
   {
      this.id = id;
      this.name = name;
      this.className = className;
      this.helpID = helpID;
   }

   public String getNameTranslated()
   {
      return DisplayDataFormatContextManager.toDisplayString((Data) name);
   }

   @NotNull
   public UIName getName()
   {
      return name;
   }

   public HelpID getHelpID()
   {
      return helpID;
   }

   public int getID()
   {
      return id;
   }

   public String getJavaClassName()
   {
      return className;
   }

   @NotNull
   public UIName getNameWithID()
   {
      return UIName.nameGlobal("%1 (#%2)").
         param("%1", (Data) getName()).
         param("%2", (Data) Text.safeValueOf(Integer.toString(getID()))).
         build();
   }

   @Override
   public String toString()
   {
      return getNameTranslated() + " (#" + getID() + ")";
   }


   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj == null || getClass() != obj.getClass())
      {
         return false;
      }
      AbstractMetaInfo that = (AbstractMetaInfo) obj;
      return id == that.id;
   }

   @Override
   public int hashCode()
   {
      return id;
   }

   @Override
   public int compareTo(Object o)
   {
      AbstractMetaInfo that = (AbstractMetaInfo) o;
      return name.compareTo(that.name, BaseLocaleManager.getDataFormatContext());
   }
}
