package ab

class BundleArgument(val key: String, val value: Any?)
