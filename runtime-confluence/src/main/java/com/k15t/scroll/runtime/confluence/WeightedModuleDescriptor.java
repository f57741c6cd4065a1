package com.k15t.scroll.runtime.confluence;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * Can be used as base class for weighted broker module descriptors
 * to get the weight from the <code>weight</code> param.
 *
 * @param <M> module type
 * @param <T> module descriptor type
 */
public abstract class WeightedModuleDescriptor<M, T extends WeightedModuleDescriptor<M, T>> extends AbstractModuleDescriptor<M> implements Comparable<T> {

    // Do not access directly, use getWeight() instead:
    @SuppressWarnings({"squid:UndefinedWeightFieldRule", "squid:S2443"})
    private Integer weight;

    public WeightedModuleDescriptor(ModuleFactory moduleFactory) {
        super(moduleFactory);
    }

    /**
     * Parsed once and cached. A missing, blank or non-numeric weight param ends up in parseInt,
     * which throws a NumberFormatException. That becomes a PluginParseException naming the module.
     */
    public int getWeight() {
        if (weight == null) {
            String weightParam = StringUtils.trim(getParams().get("weight"));
            try {
                weight = Integer.parseInt(weightParam);
            } catch (IllegalArgumentException e) {
                throw new PluginParseException("Could not parse <param> 'weight' of module '" + getCompleteKey() + "'. Make sure it exists and is set to a valid integer value.", e);
            }
        }
        return weight;
    }

    /**
     * Heavy modules first. Note that we intentionally swap o and this. See {@link #getWeight()}.
     *
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final @Nonnull T o) {
        // Arguments are reversed, so sorting is by descending weight. Weights 10 and 5 sort as 10
        // first.
        return Integer.compare(o.getWeight(), getWeight());
    }
}
