/*
 * Builds each circle item's key as the circle id, a dot, then the item id.
 */
package com.tallera.secure67.screens.contacts

import com.tallera.secure67.models.Circle

class CircleKeyLambda(private val circle: Circle) : (Int, Int) -> Any {
    override fun invoke(index: Int, id: Int) = "${circle.circleId}.$id"
}
