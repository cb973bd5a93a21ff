<?xml version="1.0" encoding="UTF-8"?>
<!-- The body of the mail that event.listeners.rule.EmailEventRunnable sends: the event's id, level,
     time and attributes, from the XML of event.Event (element SCIEvent). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:param name="mailTo"/>
  <xsl:param name="mailFrom"/>
  <xsl:param name="subject"/>
  <xsl:template match="/SCIEvent">
    <xsl:text>Event: </xsl:text><xsl:value-of select="id"/><xsl:text>&#10;</xsl:text>
    <xsl:text>Level: </xsl:text><xsl:value-of select="exceptionLevel/name"/><xsl:text>&#10;</xsl:text>
    <xsl:text>Timestamp: </xsl:text><xsl:value-of select="timestamp"/><xsl:text>&#10;</xsl:text>
    <xsl:for-each select="attributes/entry">
      <xsl:value-of select="*[1]"/><xsl:text>: </xsl:text><xsl:value-of select="*[2]"/><xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
