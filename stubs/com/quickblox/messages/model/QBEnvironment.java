// Stand-in for the QuickBlox chat SDK (not served): push environments.
package com.quickblox.messages.model;

public enum QBEnvironment {
    DEVELOPMENT, PRODUCTION
}
