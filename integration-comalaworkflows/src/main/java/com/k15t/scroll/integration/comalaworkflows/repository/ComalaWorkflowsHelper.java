package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Finds page versions and the attachment versions that belong to them.
 */
@Component
public class ComalaWorkflowsHelper {

    @Autowired
    private AttachmentManager attachmentManager;

    /**
     * The latest attachments of the page; with a version map, each at the version the map names for its file name,
     * leaving out those it does not name.
     */
    public List<Attachment> getCorrectVersionsOfAttachments(AbstractPage latestVersion, @Nullable Map<String, Integer> versions) {
        return attachmentManager.getLatestVersionsOfAttachments(latestVersion).stream()
                .map(attachment -> getCorrectVersionOfAttachment(attachment, versions))
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    public Optional<Attachment> getCorrectVersionOfAttachment(Attachment attachment, @Nullable Map<String, Integer> versions) {
        if (versions == null) {
            return Optional.of(attachment);
        }
        Integer version = versions.get(attachment.getFileName());
        if (version == null) {
            return Optional.empty();
        }
        return attachmentManager.getAllVersions(attachment).stream()
                .filter(candidate -> candidate.getVersion() == version)
                .findFirst();
    }

    /**
     * Per file name, the newest attachment version that is not newer than the given page version.
     */
    Map<String, Integer> getAttachmentVersions(AbstractPage pageVersion) {
        Date pageDate = pageVersion.getLastModificationDate();
        Map<String, Integer> result = new HashMap<>();
        for (Attachment attachment : attachmentManager.getLatestVersionsOfAttachments(pageVersion.getLatestVersion())) {
            attachmentManager.getAllVersions(attachment).stream()
                    .filter(candidate -> !candidate.getLastModificationDate().after(pageDate))
                    .mapToInt(Attachment::getVersion)
                    .max()
                    .ifPresent(version -> result.put(attachment.getFileName(), version));
        }
        return result;
    }

}
