// Stand-in for MatisseKotlin's com.matisse.entity.CaptureStrategy (no registry here serves that
// library): where a camera photo is saved and which FileProvider authority shares it.
package com.matisse.entity

/**
 * isPublic: save under the public Pictures folder (else the app's own external Pictures folder).
 * authority: the FileProvider authority declared in the app's manifest.
 * directory: the sub-folder of that Pictures folder.
 */
class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String)
