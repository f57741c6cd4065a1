package com.k15t.scroll.repository.confluence;

import com.k15t.scroll.repository.confluence.transform.AbstractConfluenceContentTransformer;

import org.springframework.stereotype.Component;

/**
 * The plain transformer of the simple repository.
 */
@Component
class SimpleConfluenceContentTransformer extends AbstractConfluenceContentTransformer {
}
