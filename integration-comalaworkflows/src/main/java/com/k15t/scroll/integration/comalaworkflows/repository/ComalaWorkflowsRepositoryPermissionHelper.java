package com.k15t.scroll.integration.comalaworkflows.repository;

import com.k15t.scroll.repository.confluence.permission.ConfluenceRepoPermissionHelper;

import org.springframework.stereotype.Component;

/**
 * Permissions of the Comala repository and its content: those of the underlying space and pages.
 */
@Component
public class ComalaWorkflowsRepositoryPermissionHelper extends ConfluenceRepoPermissionHelper {
}
