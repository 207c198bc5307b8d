/*
 * Keeps an ordered list of IdentifiableView items in an ArrayList, together with a sorted flag
 * that is only stored and read and never used to reorder anything. The object-based contains,
 * remove and indexOf rely on the items' equals, while the objectID lookups scan the list in order
 * and take the first item whose id matches. getList hands out the backing list itself, so any
 * change made through it changes the model directly.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListDataModel<T extends IdentifiableView> extends AbstractDataModel implements Iterable
{
    private ArrayList<T> items = new ArrayList<T>();
    /**
     * Set by ListDataModelUpdate's setSorted operation; this class never sorts the items itself.
     */
    private boolean sorted = false;

    public ListDataModel(DataModelGeneratorParameter generatorKey)
    {
        super(generatorKey);
    }

    public void setSorted(boolean b)
    {
        sorted = b;
    }

    public boolean isSorted()
    {
        return sorted;
    }

    public int size()
    {
        return items.size();
    }

    public boolean contains(IdentifiableView o)
    {
        return items.contains(o);
    }

    public boolean add(T o)
    {
        return items.add(o);
    }

    /**
     * As with ArrayList, an index equal to size() appends; an index beyond that throws
     * IndexOutOfBoundsException.
     */
    public void add(int index, T o)
    {
        items.add(index, o);
    }

    public boolean addAll(Collection<T> c)
    {
        return items.addAll(c);
    }

    public boolean remove(IdentifiableView o)
    {
        return items.remove(o);
    }
    
    public IdentifiableView remove(int index)
    {
        return items.remove(index);
    }

    public int indexOf(IdentifiableView o)
    {
        return items.indexOf(o);
    }

    /**
     * No copy is made: adding to or removing from the returned list changes this model.
     */
    public List<T> getList()
    {
        return items;
    }

    @Override
	public Iterator<T> iterator()
    {
        return items.iterator();
    }

    /**
     * Finds the first item whose id matches and then returns indexOf(view), which is the first
     * position holding an item equal to it; -1 when no id matches.
     */
    public int indexOf(long objectID)
    {
        for (Iterator<T> iterator = items.iterator(); iterator.hasNext();)
        {
            IdentifiableView view = (IdentifiableView) iterator.next();
            if (view.getObjectID() == objectID)
            {
                return indexOf(view);
            }
        }
        return -1;
    }

    public T get(int index)
    {
        return items.get(index);
    }

    /**
     * Returns the first match in list order, or null when no item has the id.
     */
    public T getItemForObjectID(long objectID)
    {
        for (Iterator<T> iterator = items.iterator(); iterator.hasNext();)
        {
            T view = iterator.next();
            if (view.getObjectID() == objectID)
            {
                return view;
            }
        }

        return null;
    }

    public T set(int index, T o)
    {
        return items.set(index, o);
    }

    /**
     * If a view with the specified objectID exists in this list, it is returned; otherwise the first object in this
     * list is returned. If this list is empty, null is returned.
     */
    public T getItemOrFirst(long objectIDxId)
    {
        T item = null;

        // On an empty list the lookup is skipped and null is returned.
        if (size() > 0)
        {
            item = getItemForObjectID(objectIDxId);
            if (item == null)
            {
                item = getFirstItem();
            }
        }

        return item;
    }

    /**
     * Returns the first item in this list. If this list is empty, null is returned.
     */
    public T getFirstItem()
    {
        if (size() > 0)
        {
            return get(0);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Two items a and b give "ListDataModel@<hash> [ a, b ]"; an empty list gives only
        // "ListDataModel@<hash>" with no brackets.
        String result = "ListDataModel@" + hashCode();

        Iterator iterator = items.iterator();
        if (iterator.hasNext())
        {
            result += " [ ";
        }
        for (; iterator.hasNext();)
        {
            Object object = iterator.next();
            result += object;

            if (iterator.hasNext())
            {
                result += ", ";
            }
            else
            {
                result += " ]";
            }
        }

        return result;
    }

    /**
     * Gives the same result as getItemOrFirst: the first item with the id, else the first item,
     * else null on an empty list, but typed as Object.
     */
    public Object validateItem(long objectid)
    {
        int idx = 0;
        for (; idx != size(); idx++)
        {
            IdentifiableView item = get(idx);
            if (item.getObjectID() == objectid)
            {
                return item;
            }
        }
        if (size() > 0)
        {
            return get(0);
        }
        return null;
    }

}
