/**
 * Growable list compared by identity: add doubles the array when it is full (8, 16, 32 slots),
 * removeAt shifts later items down and nulls the freed slot, and indexOf returns the first match
 * or -1.
 */
public final class ItemList
{
	public Object[] elements = new Object[8];
	public int size;

	public final void add(Object item)
	{
		if(size == elements.length)
		{
			Object[] grown = new Object[size << 1];
			System.arraycopy(elements, 0, grown, 0, size);
			elements = grown;
		}

		elements[size++] = item;
	}

	public final void removeAt(int index)
	{
		System.arraycopy(elements, index + 1, elements, index, size - index - 1);
		elements[--size] = null;
	}

	public final int indexOf(Object item)
	{
		for(int i = 0; i < size; i++)
		{
			if(elements[i] == item)
				return i;
		}

		return -1;
	}
}
