/*
 * Holds two long ids as a mutable public pair, with no behaviour beyond its constructor.
 */
package net.valsavik.mobile.objects.ranking;

public final class IdPair
{

    public long first;
    public long second;

    public IdPair(final long first, final long second)
    {
        super();
        this.first = first;
        this.second = second;
    }
}
