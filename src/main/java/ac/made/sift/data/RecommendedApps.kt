package ac.made.sift.data

import ac.made.sift.classifier.Category
import ac.made.sift.classifier.PackageCategories

/** The delivery, finance and social apps that "Tidy my phone" manages in one tap. */
val RECOMMENDED_APPS: Set<String> = PackageCategories.map
    .filterValues { it == Category.DELIVERIES || it == Category.FINANCE || it == Category.SOCIAL }
    .keys
