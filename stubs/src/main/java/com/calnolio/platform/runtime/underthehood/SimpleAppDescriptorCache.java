// Stand-in for the maker's library com.calnolio.platform: SimpleAppDescriptorCache with the members the project calls, values held in memory.
package com.calnolio.platform.runtime.underthehood;

public class SimpleAppDescriptorCache extends AppDescriptorCache {
}
