// Stand-in for the maker's library com.calnolio.platform: the kind SimpleAppDescriptorCache of AppDescriptorCache, which the project tells apart by its type; nothing of its own.
package com.calnolio.platform.runtime.underthehood;

public class SimpleAppDescriptorCache extends AppDescriptorCache {
}
