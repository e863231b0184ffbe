package android.support.v4.preference;

/**
 * Stands in for the support PreferenceFragment of this name, which no repository serves. The
 * preferencefragment library of com.github.machinarius does all the work.
 */
public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
