// Stand-in for Restring: the settings given to Restring.init.
package dev.b3nedikt.restring

class RestringConfig private constructor(
    val loadAsync: Boolean,
    val stringRepository: StringRepository?,
    val stringsLoader: StringsLoader?,
) {
    class Builder {
        private var loadAsync = true
        private var stringRepository: StringRepository? = null
        private var stringsLoader: StringsLoader? = null

        fun loadAsync(loadAsync: Boolean) = apply { this.loadAsync = loadAsync }

        fun stringRepository(repository: StringRepository) = apply { this.stringRepository = repository }

        fun stringsLoader(loader: StringsLoader) = apply { this.stringsLoader = loader }

        fun build() = RestringConfig(loadAsync, stringRepository, stringsLoader)
    }
}
