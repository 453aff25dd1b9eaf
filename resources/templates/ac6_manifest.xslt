<?xml version="1.0" encoding="UTF-8"?>
<!-- Applied on every write of the platform, package and build steps files:
     copies the document as it is, indented (2 spaces a level) -->
<xsl:stylesheet version="1.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:xalan="http://xml.apache.org/xslt">

	<xsl:output method="xml" version="1.0" encoding="UTF-8" standalone="no"
			indent="yes" xalan:indent-amount="2"/>

	<!-- Drop the indentation of the previous write -->
	<xsl:strip-space elements="*"/>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

</xsl:stylesheet>
