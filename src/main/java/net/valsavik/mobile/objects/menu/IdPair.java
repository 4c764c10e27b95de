package net.valsavik.mobile.objects.menu;

/**
 * Classe représentant une paire de valeurs.
 */
public final class IdPair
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
    public IdPair(long first, long second)
    {
        // Both fields are set independently from the arguments, so the assignment order has no
        // effect.
        this.second = second;
        this.first = first;
    }
}
