/*
 * Checks the weight handling of RepositoryFactoryModuleDescriptor. Descriptors sort with the
 * highest "weight" parameter first, and padding around the number is accepted. A missing, empty or
 * non-numeric weight raises PluginParseException when the weight is read. The descriptor helper
 * initialises a descriptor whose only parameter is weight.
 */
package com.k15t.scroll.runtime.confluence;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.k15t.scroll.runtime.confluence.content.provider.RepositoryFactoryModuleDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WeightedModuleDescriptorTest {

    private static RepositoryFactoryModuleDescriptor descriptor(String key, String weight) {
        // A null module factory is enough because these tests read parameters and never create the
        // module.
        RepositoryFactoryModuleDescriptor descriptor = new RepositoryFactoryModuleDescriptor(null);
        Map<String, String> params = new HashMap<>();
        params.put("weight", weight);
        // The plug-in key and this module key make up the full key test.plugin:<key>, which the
        // error message has to quote.
        descriptor.init(new Plugin("test.plugin", "Test"), key, "none", params);
        return descriptor;
    }

    @Test
    void heavierDescriptorsSortFirst() {
        List<RepositoryFactoryModuleDescriptor> descriptors =
                new ArrayList<>(List.of(descriptor("light", "5"), descriptor("heavy", " 10 "), descriptor("middle", "7")));
        Collections.sort(descriptors);
        assertEquals(List.of("heavy", "middle", "light"),
                descriptors.stream().map(RepositoryFactoryModuleDescriptor::getKey).collect(Collectors.toList()));
    }

    @Test
    void missingOrNonNumericWeightIsAParseErrorNamingTheModule() {
        for (String weight : Arrays.asList(null, "", "heavy")) {
            // Each bad value must fail and name the full module key in single quotes.
            PluginParseException e = assertThrows(PluginParseException.class, () -> descriptor("bad", weight).getWeight());
            assertTrue(e.getMessage().contains("'test.plugin:bad'"), e.getMessage());
        }
    }
}
