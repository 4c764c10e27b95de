package net.valsavik.mobile.objects.menu;

/**
 * Classe alternative représentant une paire de valeurs.
 */
public final class IdPairAlt
{
    /** Seconde valeur. */
    public long second;

    /** Première valeur. */
    public long first;

    /**
     * Constructeur avec remplissage des variables.
     *
     * @param first première valeur
     * @param second seconde valeur
     */
    public IdPairAlt(long first, long second)
    {
        // Same layout as IdPair. The two fields are set independently, so the assignment order
        // does not matter.
        this.second = second;
        this.first = first;
    }
}
