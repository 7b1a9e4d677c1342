<?xml version="1.0" encoding="UTF-8"?>
<!-- Full installation protocol: the one-page protocol followed by every M-Bus record read from
     the device, one table per frame set. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:fo="http://www.w3.org/1999/XSL/Format">

	<xsl:import href="/pdf-resources/onePageTemplate/OnePagePdfTemplate.xsl"/>

	<xsl:template name="records">
		<xsl:for-each select="/InstallProtocol/Device/Data/FrameSet[MbusBlock/MbusRecord]">
			<fo:block font-weight="bold" space-after="2mm">
				<xsl:value-of select="concat($Str_Records.en, ' (', @ApplicationReset, ')')"/>
			</fo:block>
			<fo:table table-layout="fixed" width="100%" space-after="5mm">
				<fo:table-column column-width="90mm"/>
				<fo:table-column column-width="proportional-column-width(1)"/>
				<fo:table-column column-width="25mm"/>
				<fo:table-body>
					<xsl:for-each select="MbusBlock/MbusRecord">
						<fo:table-row>
							<fo:table-cell><fo:block><xsl:value-of select="Key/@AccessKey"/></fo:block></fo:table-cell>
							<fo:table-cell><fo:block><xsl:value-of select="Value"/></fo:block></fo:table-cell>
							<fo:table-cell><fo:block><xsl:value-of select="Value/@PhysicalUnit"/></fo:block></fo:table-cell>
						</fo:table-row>
					</xsl:for-each>
				</fo:table-body>
			</fo:table>
		</xsl:for-each>
	</xsl:template>

</xsl:stylesheet>
