package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.util.Comparator;

import ln.base_locale.BaseLocaleManager;

/**
 * A comparator that compares {@link IdentifiableView} objects or {@link String} objects alphabetically using their names obtained through the
 * {@link IdentifiableView#getNameData()} method or the strings themselves respectively.
 * 
 * 
 */
public class IdentifiableViewNameComparator implements Comparator
{
    @Override
	public int compare(Object o1, Object o2)
    {
     // Identical references compare equal, and null sorts before everything else.
     if (o1 == o2)
          return 0;
      if (o1 == null)
          return -1;
      if (o2 == null)
          return 1;
          
        // Only IdentifiableView and String are accepted, and they may be mixed. Any other type
        // throws ClassCastException.
        String nameOf1 = null;
        if (o1 instanceof IdentifiableView)
            nameOf1 = ((IdentifiableView)o1).getNameData().translateToName().stringValue();
        else if (o1 instanceof String)
            nameOf1 = (String)o1;
        else throw new ClassCastException(o1.getClass().getName());
        
        String nameOf2 = null;
        if (o2 instanceof IdentifiableView)
            nameOf2 = ((IdentifiableView)o2).getNameData().translateToName().stringValue();
        else if (o2 instanceof String)
            nameOf2 = (String)o2;
        else throw new ClassCastException(o2.getClass().getName());

        // Names are compared through BaseLocaleManager rather than String.compareTo.
        return BaseLocaleManager.compareStrings(nameOf1, nameOf2);
    }
}
