package com.kikatech.theme.core.config.model;

import java.util.List;

/**
 * Replacement for the config server's model: the keyboard packages this theme is offered for.
 */
public class DownloadList {
    public List<String> downloadList;
}
